/*
 * Resolves a node meta id against a DTree component and gives screen offsets of its nodes. The id
 * is parsed into a component part and a list of child indexes. The component part must equal the
 * meta id generated for the given tree. The indexes are then walked from the root through
 * DTreeNodeReader. Nodes stay plain Objects because they are only ever read through reader
 * wrappers. getDNodePosition separately combines a node's coordinates with the tree's border
 * insets into a Point.
 */
package com.dorsadex.rpa.jvmagent.search;

import com.dorsadex.rpa.jvmagent.data.DTreeNodeReader;
import com.dorsadex.rpa.jvmagent.data.DTreeReader;
import com.dorsadex.rpa.jvmagent.data.Insets;
import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.meta.ComponentMetaIdGenerator;
import com.dorsadex.rpa.jvmagent.meta.MetaIdParser;

import java.awt.Component;
import java.awt.Point;
import java.util.List;

/**
 * Contains logic for searching item for DTrees and fetching and deciphering dnode unique identifier.
 */
public class ControlDTreeSearcher {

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
    public static Object findDTreeNodeItemByMeta(Component dTree, String nodeMetaId) {
        logger.trace("Executing 'findDTreeNodeItemByMeta' for dTree={}, nodeMetaId={}.", dTree, nodeMetaId);

        MetaIdParser parser = new MetaIdParser(nodeMetaId);

        final List<Integer> pathIndexes = parser.getTreeNodePathIndexes();
        // An id with no path indexes cannot name a node, so it yields null before the tree's own
        // meta id is generated.
        if (!pathIndexes.isEmpty()) {
            String treeMetaId = new ComponentMetaIdGenerator(dTree).generate();
            // Rejects ids that belong to a different component, even when their path would resolve
            // in this tree.
            if (!treeMetaId.equals(parser.extractComponentMeta())) {
                return null;
            }
            return findDNodeByIndexesPath(dTree, pathIndexes);
        } else {
            logger.trace("Path indexes is empty for nodeMetaId={}.", nodeMetaId);
        }
        return null;
    }

    // -----------------------------------------------------------------------------------------------------------------
    //                                          PUBLIC, UTIL
    // -----------------------------------------------------------------------------------------------------------------

    public static boolean dTreeHasMeta(Component dTree, String meta) {
        // True only when the whole lookup resolves, so a mismatched component and an out-of-range
        // path index both give false.
        return findDTreeNodeItemByMeta(dTree, meta) != null;
    }

    // -----------------------------------------------------------------------------------------------------------------
    //                                      PRIVATE
    // -----------------------------------------------------------------------------------------------------------------

    private static Object findDNodeByIndexesPath(Component dTree, List<Integer> indexes) {
        logger.trace("Executing 'findDNodeByIndexesPath' for dTree={}, indexes={}.", dTree, indexes);
        if (dTree == null || indexes.isEmpty()) {
            return null;
        }

        // NOTE - root have index '0' in path.
        Object dNode = new DTreeReader(dTree).getRoot().orElseNull();
        if (dNode == null) {
            logger.trace("Root is not found, returning null.");
            return null;
        }
        Object currentNode = dNode;
        // Index 0 is the root itself, so the walk starts at position 1; for path [0, 2, 1] it
        // takes child 2 of the root, then child 1 of that, and a path of just [0] returns the
        // root.
        for (int i = 1; i < indexes.size(); i++) {
            int index = indexes.get(i);
            currentNode = new DTreeNodeReader(currentNode).getItem(index).orElseNull();
            // A missing child stops the walk with null rather than returning a node from a partial
            // path.
            if (currentNode == null) {
                return null;
            }
        }
        return currentNode;
    }

    public static Point getDNodePosition(Object dTree, Object dNode) {
        DTreeNodeReader nodeReader = new DTreeNodeReader(dNode);
        // A missing coordinate falls back to Integer.MIN_VALUE, so the returned point lies far off
        // to the negative side instead of an error being raised.
        int x = nodeReader.getX().orElse(Integer.MIN_VALUE);
        int y = nodeReader.getY().orElse(Integer.MIN_VALUE);

        Insets insets = new DTreeReader(dTree).getBorderInsets().orElse(Insets.empty());

        // The node offset is shifted by the tree's left and top border insets to get a position
        // inside the tree component.
        return new Point(insets.left + x, insets.top + y);
    }
}
