/*
 * Matches a JTable for which ControlTableSearcher.isTableHasCell accepts the CELL criteria value;
 * a missing value or any component that is not a JTable gives false.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTableSearcher;

import java.awt.Component;

import javax.swing.JTable;

public final class CellDescriptorMatcher implements DescriptorMatcher {

  @Override
  public boolean matches(Component component, Descriptor descriptor) {
    String cellValue = descriptor.getCriteriaValue(CriteriaName.CELL);
    if (cellValue == null) {
      return false;
    }

    if (component instanceof JTable) {
      return ControlTableSearcher.isTableHasCell((JTable) component, cellValue);
    } else {
      return false;
    }
  }

}
