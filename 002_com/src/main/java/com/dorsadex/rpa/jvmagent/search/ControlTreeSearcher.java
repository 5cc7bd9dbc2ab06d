/*
 * Resolves tree node meta ids against a Swing JTree and describes the matched node. A meta id is
 * parsed into a component part and a list of child indexes. The component part must equal the meta
 * id generated for the tree, and the indexes are then walked down from the model root with
 * getChild. getTreeNodeByMeta packs the node's level, display text and leaf flag into a
 * TreeNodeInfo. getTreeNodeText is shared with TreeNodeInfo, whose label search needs the same
 * text this class produces.
 */
package com.dorsadex.rpa.jvmagent.search;

import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.meta.ComponentMetaIdGenerator;
import com.dorsadex.rpa.jvmagent.meta.MetaIdParser;

import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Contains logic for searching tree node item, fetching and deciphering tree node unique identifier.
 */
public class ControlTreeSearcher {

    // -----------------------------------------------------------------------------------------------------------------
    //  CONSTANTS
    // -----------------------------------------------------------------------------------------------------------------

    private static final Logger logger = LoggerFactory.getLogger();

    // -----------------------------------------------------------------------------------------------------------------
    //                                      PUBLIC
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Tries to find node by meta information.
     */
    public static TreeNode findTreeNodeItemByMeta(JTree tree, String nodeMetaId) {
        logger.trace("Executing 'findTreeNodeItemByMeta' for tree={}, nodeMetaId={}.", tree, nodeMetaId);

        MetaIdParser parser = new MetaIdParser(nodeMetaId);

        final List<Integer> pathIndexes = parser.getTreeNodePathIndexes();
        // An id with no path indexes yields null before the tree's own meta id is generated.
        if (!pathIndexes.isEmpty()) {
            String treeMetaId = new ComponentMetaIdGenerator(tree).generate();
            // A node id generated for another tree is rejected even if its path would fit this
            // one.
            if (!treeMetaId.equals(parser.extractComponentMeta())) {
                return null;
            }
            return findNodeByIndexesPath(tree, pathIndexes);
        } else {
            logger.trace("Path indexes is empty for nodeMetaId={}.", nodeMetaId);
        }
        return null;
    }

    /**
     * Finds the tree node by its meta id and converts it to TreeNodeInfo.
     */
    public static TreeNodeInfo getTreeNodeByMeta(JTree tree, String metaSearch) { // metaSearch = _metaId of treeNode
        logger.trace("Executing 'getTreeNodeByMeta' for tree={}, metaSearch={}.", tree, metaSearch);

        TreeNode treeNode = findTreeNodeItemByMeta(tree, metaSearch);
        if (treeNode == null) {
            logger.trace("TreeNodeInfo is not found.");
            return null;
        }
        return convertNodeToInfo(tree, treeNode);
    }

    // -----------------------------------------------------------------------------------------------------------------
    //                                          PUBLIC, UTIL
    // -----------------------------------------------------------------------------------------------------------------

    public static boolean treeHasMeta(JTree tree, String meta) {
        // True only when the full lookup succeeds, so a component mismatch or a bad path index
        // gives false.
        return findTreeNodeItemByMeta(tree, meta) != null;
    }

    // -----------------------------------------------------------------------------------------------------------------
    //                                          PRIVATE
    // -----------------------------------------------------------------------------------------------------------------

    private static TreeNode findNodeByIndexesPath(JTree tree, List<Integer> indexes) {
        // Index 0 in the path stands for the root, so a single-index path returns the root as is
        // and the loop starts at 1.
        TreeNode lastFound = (TreeNode) tree.getModel().getRoot(); // It's when path consist of only 1 index
        for (int i = 1; i < indexes.size(); i++) {
            int index = indexes.get(i);
            // Each index is checked against the model's child count before getChild, so a negative
            // or out-of-range index returns null instead of throwing; for example [0, 3] fails on
            // a root with 3 children.
            if (lastFound == null || index < 0 || index >= tree.getModel().getChildCount(lastFound)) {
                return null;
            }
            lastFound = (TreeNode) tree.getModel().getChild(lastFound, index);
        }
        return lastFound;
    }

    private static TreeNodeInfo convertNodeToInfo(JTree tree, TreeNode node) {
        boolean leaf = node.isLeaf();
        String text = getTreeNodeText(tree, node);
        // Level stays -1 for nodes that are not DefaultMutableTreeNode, since only that class
        // supplies getLevel; its root reports 0.
        int level = -1;

        if (node instanceof DefaultMutableTreeNode) {
            level = ((DefaultMutableTreeNode) node).getLevel();
        }

        return new TreeNodeInfo(level, text, leaf);
    }

    /**
     * Package-private so TreeNodeInfo can compare labels against the same text that a lookup
     * produces.
     */
    static String getTreeNodeText(JTree tree, TreeNode node) {
        String stringValue;
        if (node instanceof DefaultMutableTreeNode) {
            Object userObject = ((DefaultMutableTreeNode) node).getUserObject();
            if (userObject != null) {
                // Uses the tree's own convertValueToText with the flags for an unselected,
                // collapsed node at row 0 without focus, so a JTree subclass overriding it is
                // honoured.
                stringValue = tree.convertValueToText(node, false, false, node.isLeaf(), 0, false);
            } else {
                stringValue = node.toString();
            }
        } else {
            stringValue = node.toString();
        }
        return stringValue;
    }

}
