/*
 * Matches a Swing component when its tooltip text contains the descriptor's TOOLTIP value; a
 * missing criterion or a missing tooltip yields false.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;

import java.awt.Component;

import javax.swing.JComponent;

public final class TooltipDescriptorMatcher implements DescriptorMatcher {
    @Override
    public boolean matches(Component component, Descriptor descriptor) {
        final String tooltipValue = descriptor.getCriteriaValue(CriteriaName.TOOLTIP);
        if (tooltipValue != null) {
            final String toolTipText = getToolTipText(component);
            if (toolTipText != null) {
                // Case-sensitive substring test, e.g. TOOLTIP "Save" matches tooltip "Save file".
                return toolTipText.contains(tooltipValue);
            }
        }
        return false;
    }

    /**
     * Components that are not JComponents have no tooltip here, so this returns null and such
     * components never match.
     */
    public static String getToolTipText(Component component) {
        if (component instanceof JComponent) {
            return ((JComponent) component).getToolTipText();
        }
        return null;
    }
}
