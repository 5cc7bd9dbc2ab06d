/*
 * Matches a JTable for which ControlTableSearcher.isTableContainsValue accepts the CELLTEXT
 * criteria value; a missing value or any component that is not a JTable gives false.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTableSearcher;

import java.awt.Component;

import javax.swing.JTable;

public final class CellTextDescriptorMatcher implements DescriptorMatcher {

  @Override
  public boolean matches(Component component, Descriptor descriptor) {
    String cellText = descriptor.getCriteriaValue(CriteriaName.CELLTEXT);
    if (cellText == null) {
      return false;
    }

    if (component instanceof JTable) {
      return ControlTableSearcher.isTableContainsValue((JTable) component, cellText);
    } else {
      return false;
    }
  }

}
