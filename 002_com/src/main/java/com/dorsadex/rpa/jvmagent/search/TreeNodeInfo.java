/*
 * Holds a tree node's level, display label and leaf flag, and can map that description back to a
 * TreePath in a JTree. Mapping back uses the label alone. A depth-first search from the root
 * compares each node's text, taken from ControlTreeSearcher.getTreeNodeText, with the stored
 * label.
 */
package com.dorsadex.rpa.jvmagent.search;

import com.dorsadex.rpa.jvmagent.data.TreeNodeReader;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Object with tree node information (level and label).
 */
public class TreeNodeInfo {
    final int level;
    final String label;
    final boolean leaf;

    public TreeNodeInfo(int level, String label, boolean leaf) {
        this.level = level;
        this.label = label;
        this.leaf = leaf;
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

    public static TreePath getFullPath(JTree tree, TreeNodeInfo nodeInfo) {
        Object rootNode = tree.getModel().getRoot();
        // Only a root that is a DefaultMutableTreeNode can be searched, and a null info or null
        // label gives null without searching.
        if (rootNode instanceof DefaultMutableTreeNode && nodeInfo != null && nodeInfo.label != null) {
            TreeNode targetNode = findNodeByLabel(tree, (DefaultMutableTreeNode) rootNode, nodeInfo.label);
            if (targetNode == null) {
                return null;
            }

            return new TreeNodeReader(targetNode).getPath().orElseNull();
        }
        return null;
    }

    /**
     * Pre-order depth-first search in which a node is checked before its children and the first
     * match wins, so of two nodes with the same label the one earlier in the walk is returned.
     * Level and leaf are never compared.
     */
    protected static TreeNode findNodeByLabel(JTree tree, DefaultMutableTreeNode rootNode, String label) {
        String nodeText = ControlTreeSearcher.getTreeNodeText(tree, rootNode);
        if (label.equals(nodeText)) {
            return rootNode;
        }

        Enumeration children = rootNode.children();
        while (children.hasMoreElements()) {
            Object nextChild = children.nextElement();
            // A child that is not a DefaultMutableTreeNode is skipped together with its whole
            // subtree.
            if (nextChild instanceof DefaultMutableTreeNode) {
                TreeNode node = findNodeByLabel(tree, (DefaultMutableTreeNode) nextChild, label);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

}
