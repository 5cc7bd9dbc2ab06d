/*
 * Extends a component's meta-id with the identity of one node object read through DTreeNodeReader.
 * It adds the node class, leaf flag, child count, level and the chain of indexes from the root
 * down to the node. The component keys come from super.getMetaParts, and these keys follow them.
 */
package com.dorsadex.rpa.jvmagent.meta;

import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.TREE_NODE_CHILD_COUNT;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.TREE_NODE_CLASS;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.TREE_NODE_IS_LEAF;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.TREE_NODE_LEVEL;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.TREE_NODE_PATH_INDEXES;

import com.dorsadex.mfw.model.dto.TreeNodeDTO;
import com.dorsadex.rpa.jvmagent.data.DTreeNodeReader;
import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.StringJoiner;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DTreeNodeMetaIdGenerator extends ComponentMetaIdGenerator implements MetaIdGenerator {

    private final DTreeNodeReader nodeReader;

    public DTreeNodeMetaIdGenerator(final Component dTree, final Object dNode) {
        super(dTree);
        // Only the reader keeps dNode, so the null check has to happen before the reader is built.
        Assert.notNull(dNode);
        this.nodeReader = new DTreeNodeReader(dNode);
    }

    @Override
    protected Map<String, String> getMetaParts() {
        Map<String, String> metaParts = super.getMetaParts();

        metaParts.put(TREE_NODE_CLASS, TreeNodeDTO.class.getName());

        // When the item count is absent it counts as 0, so such a node is also reported as a leaf.
        int childCount = nodeReader.getItemCount().orElse(0);
        metaParts.put(TREE_NODE_IS_LEAF, String.valueOf(childCount == 0));
        metaParts.put(TREE_NODE_CHILD_COUNT, String.valueOf(childCount));

        int level = nodeReader.getLevel();
        metaParts.put(TREE_NODE_LEVEL, String.valueOf(level));

        List<Integer> pathIndexes = new ArrayList<>();
        // For a node that is child 0 of the root's child 2, the list becomes [0, 2, 0] and is
        // joined with ";" as "0;2;0", the format that MetaIdParser.getTreeNodePathIndexes splits
        // again.
        generateDTreePathIndexes(nodeReader, pathIndexes);
        String pathValue = new StringJoiner(pathIndexes, ";").join();
        metaParts.put(TREE_NODE_PATH_INDEXES, pathValue);

        return metaParts;
    }

    /**
     * Recurses up to the root before adding anything, so indexes are appended on the way back and
     * the list reads root-first. The root adds 0, and a node whose index can't be read adds -1;
     * the list length is the node's depth plus one.
     */
    private static void generateDTreePathIndexes(DTreeNodeReader nodeReader, List<Integer> pathIndexes) {
        DTreeNodeReader parent = nodeReader.getParentNodeReader();
        if (parent != null) {
            generateDTreePathIndexes(parent, pathIndexes);

            pathIndexes.add(nodeReader.getIndex().orElse(-1));
        } else {
            pathIndexes.add(0);// it is a root, so index from root is 0
        }
    }

}
