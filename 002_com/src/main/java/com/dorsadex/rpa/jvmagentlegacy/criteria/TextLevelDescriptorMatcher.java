/*
 * Combined matcher the provider uses when a descriptor holds both TEXT and LEVEL. A JTree or a
 * DTree matches only when the searcher returns a node for the text and level values given
 * together, instead of checking each one on its own. If either value is missing, or the component
 * is of any other kind, the result is false.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlDTreeSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTreeSearcher;
import com.dorsadex.rpa.jvmagentlegacy.util.EwtUtils;

import java.awt.Component;

import javax.swing.JTree;

public final class TextLevelDescriptorMatcher implements DescriptorMatcher {

  @Override
  public boolean matches(Component component, Descriptor descriptor) {
    String textValue = descriptor.getCriteriaValue(CriteriaName.TEXT);
    String levelValue = descriptor.getCriteriaValue(CriteriaName.LEVEL);

    if (textValue == null || levelValue == null) {
      return false;
    }

    if (component instanceof JTree) {
      return ControlTreeSearcher.getTreeNodeLevel((JTree) component, textValue, levelValue) != null;
    }

    if (EwtUtils.isDTree(component)) {
      return ControlDTreeSearcher.getDTreeNodeLevel(component, textValue, levelValue) != null;
    }
    return false;
  }
}
