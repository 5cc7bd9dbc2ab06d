/*
 * Matches a JTree, or a component EwtUtils recognises as a DTree, when the tree searcher returns a
 * node for the LEVEL criteria value; an empty string is passed as the text argument. A missing
 * value, or any other kind of component, gives false.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlDTreeSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTreeSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.TreeNodeInfo;
import com.dorsadex.rpa.jvmagentlegacy.util.EwtUtils;

import java.awt.Component;

import javax.swing.JTree;

public final class LevelDescriptorMatcher implements DescriptorMatcher {

  @Override
  public boolean matches(Component component, Descriptor descriptor) {
    String levelValue = descriptor.getCriteriaValue(CriteriaName.LEVEL);
    if (levelValue == null) {
      return false;
    }

    if (component instanceof JTree) {
      TreeNodeInfo nodeInfo = ControlTreeSearcher.getTreeNodeLevel((JTree) component, "", levelValue);
      return nodeInfo != null;
    }

    // The JTree check comes first, so this branch is reached only for components that are not
    // JTrees.
    if (EwtUtils.isDTree(component)) {
      TreeNodeInfo nodeInfo = ControlDTreeSearcher.getDTreeNodeLevel(component, "", levelValue);
      return nodeInfo != null;
    }
    return false;
  }
}
