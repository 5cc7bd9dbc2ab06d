/*
 * Describes a tree node by its label, depth and leaf flag, with a link to its parent's
 * description, and maps such a chain back onto a live JTree. getFullPath lists the chain root
 * first through fillPathInfos, then looks up each entry's label in the tree to build a TreePath.
 */
package com.dorsadex.rpa.jvmagentlegacy.search;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeNodeInfo {
    final TreeNodeInfo parent;
    final int level;
    final String label;
    final boolean leaf;

    public TreeNodeInfo(TreeNodeInfo parent, int level, String label, boolean leaf) {
        this.parent = parent;
        this.level = level;
        this.label = label;
        this.leaf = leaf;
    }

    public TreeNodeInfo getParent() {
        return parent;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }

    public boolean isLeaf() {
        return leaf;
    }

    /**
     * Parents are added before this node, so the list runs from the root down to this node.
     */
    protected void fillPathInfos(List<TreeNodeInfo> objectPath) {
        if (parent != null) {
            parent.fillPathInfos(objectPath);
        }
        objectPath.add(this);
    }

    public static TreePath getFullPath(JTree tree, TreeNodeInfo nodeInfo) {
        List<TreeNodeInfo> objectPath = new LinkedList<TreeNodeInfo>();
        nodeInfo.fillPathInfos(objectPath);
        Object nodes[] = new Object[objectPath.size()];

        Object root = tree.getModel().getRoot();

        for (int i = 0; i < objectPath.size(); i++) {
            TreeNodeInfo object = objectPath.get(i);
            // Each entry is sought from the root of the whole tree rather than under the previous
            // path element, so a repeated label resolves to its first pre-order occurrence.
            nodes[i] = findDefaultNode(tree, (TreeNode) root, object);
        }
        return new TreePath(nodes);
    }

    protected static Object findDefaultNode(JTree tree, TreeNode treeNode, TreeNodeInfo nodeInfo) {
        // Only the label is compared with getTreeNodeText; level and leaf are not consulted, and
        // the search does not descend below nodes that are not DefaultMutableTreeNode.
        if (isDefaultNodeInst(treeNode)) {
            DefaultMutableTreeNode defNode = (DefaultMutableTreeNode) treeNode;
            if (nodeInfo.getLabel().equals(ControlTreeSearcher.getTreeNodeText(tree, treeNode))) {
                return treeNode;
            }
            if (defNode.getChildCount() > 0) {
                Enumeration children = defNode.children();
                while (children.hasMoreElements()) {
                    Object node = findDefaultNode(tree, (TreeNode) children.nextElement(), nodeInfo);
                    if (node != null) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    static boolean isDefaultNodeInst(Object node) {
        return node != null && node instanceof DefaultMutableTreeNode;
    }

}
