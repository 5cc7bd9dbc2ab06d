/*
 * Matches a JTree or a DTree component when the tree searcher finds a node along the PATH criteria
 * value. The value is split on "|" by splitPath, and the parts are passed to the searcher. A null
 * result means no node exists at that path. A missing value, or any other kind of component, gives
 * false.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlDTreeSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTreeSearcher;
import com.dorsadex.rpa.jvmagentlegacy.util.EwtUtils;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

public final class PathDescriptorMatcher implements DescriptorMatcher {

  /**
   * Shared empty result that splitPath returns for a null or empty path.
   */
  public static final String[] EMPTY_ARR = new String[0];
  public static final String PATH_SEPARATOR = "|";

  @Override
  public boolean matches(Component component, Descriptor descriptor) {
    String pathValue = descriptor.getCriteriaValue(CriteriaName.PATH);
    if (pathValue == null) {
      return false;
    }
    if (component instanceof JTree) {
      String[] pathValues = splitPath(pathValue);
      TreeNode node = ControlTreeSearcher.findNodeItemByPath((JTree) component, pathValues);
      return node != null;
    }

    if (EwtUtils.isDTree(component)) {
      String[] pathValues = splitPath(pathValue);
      Object node = ControlDTreeSearcher.findDNodeByPath(component, pathValues);
      return node != null;
    }
    return false;
  }

  public static String[] splitPath(String pathValue) {
    // A value without a separator yields a single part, so "Root" gives {"Root"} while "Root|Child"
    // gives {"Root", "Child"}.
    if (pathValue == null || pathValue.isEmpty()) {
      return EMPTY_ARR;
    }
    // The backslash escapes "|", which is regex alternation in String.split; unescaped, it would
    // split between every character. Trailing empty parts are dropped, so "Root|" gives {"Root"}.
    return pathValue.split("\\" + PATH_SEPARATOR);
  }

}
