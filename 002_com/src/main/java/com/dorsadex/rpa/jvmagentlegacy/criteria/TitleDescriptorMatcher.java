/*
 * Matches a component when the String returned by calling its getTitle method by name through
 * RPAUtils contains the descriptor's TITLE value.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.util.RPAUtils;

import java.awt.Component;

public final class TitleDescriptorMatcher implements DescriptorMatcher {
    public static final String GET_TITLE_METHOD_NAME = "getTitle";

    @Override
    public boolean matches(Component component, Descriptor descriptor) {
        final String title = descriptor.getCriteriaValue(CriteriaName.TITLE);
        if (title != null) {
            final String componentTitle = (String) RPAUtils.callMethodWithoutParams(component, GET_TITLE_METHOD_NAME);
            if (componentTitle != null) {
                // Case-sensitive substring test: TITLE "Open" matches a title "Open File"; a
                // missing criterion or a null title gives false.
                return componentTitle.contains(title);
            }
        }
        return false;
    }
}
