/*
 * Matches a JTable when ControlTableSearcher finds a cell matching the CELLREGEXP criteria value
 * used as a regular expression; a missing value or a component that is not a table gives false.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTableSearcher;

import java.awt.Component;

import javax.swing.JTable;

public final class CellRegexpDescriptorMatcher implements DescriptorMatcher {

  @Override
  public boolean matches(Component component, Descriptor descriptor) {
    String cellRegexp = descriptor.getCriteriaValue(CriteriaName.CELLREGEXP);
    if (cellRegexp == null) {
      return false;
    }

    if (component instanceof JTable) {
      // A non-null result means some cell matched; null is passed as the third argument.
      return ControlTableSearcher.getCellMatchesRegexp((JTable) component, cellRegexp, null) != null;
    } else {
      return false;
    }
  }

}
