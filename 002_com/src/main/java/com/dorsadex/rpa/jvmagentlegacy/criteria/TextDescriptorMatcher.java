/*
 * Matches a component against the TEXT criteria value, picking the check by component kind in a
 * fixed order. A tabbed pane matches if a tab with that text is found, and a JTree or DTree if a
 * node with that text is found. Any other component has its getText method called reflectively and
 * matches if the result contains the value. Each component gets only the first branch it fits.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlDTreeSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTabbedPaneSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTreeSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.TabInfo;
import com.dorsadex.rpa.jvmagentlegacy.search.TreeNodeInfo;
import com.dorsadex.rpa.jvmagentlegacy.util.EwtUtils;
import com.dorsadex.rpa.jvmagentlegacy.util.RPAUtils;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.JTree;

public final class TextDescriptorMatcher implements DescriptorMatcher {

  public static final String GET_TEXT_METHOD_NAME = "getText";

  @Override
  public boolean matches(Component component, Descriptor descriptor) {
    String text = descriptor.getCriteriaValue(CriteriaName.TEXT);
    if (text == null) {
      return false;
    }

    if (component instanceof JTabbedPane) {
      TabInfo tabInfo = ControlTabbedPaneSearcher.getTabByText((JTabbedPane) component, text);
      return tabInfo != null;
    }

    if (component instanceof JTree) {
      TreeNodeInfo treeNodeInfo = ControlTreeSearcher.getTreeNode((JTree) component, text);
      return treeNodeInfo != null;
    }

    if (EwtUtils.isDTree(component)) {
      TreeNodeInfo dTreeNodeInfo = ControlDTreeSearcher.getDTreeNode(component, text);
      return dTreeNodeInfo != null;
    }

    String componentText = (String) RPAUtils.callMethodWithoutParams(component, GET_TEXT_METHOD_NAME);
    // A case-sensitive substring test, so "Save" matches a button labelled "Save As"; a null
    // result gives false.
    return componentText != null && componentText.contains(text);
  }

}
