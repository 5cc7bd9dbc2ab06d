/*
 * Extends a JTree's component meta-id with the identity of one TreeNode. It adds the node class,
 * leaf flag, child count, depth level and the index path from the root. TreeNodeReader supplies
 * each value, and defaults fill in when a value can't be read.
 */
package com.dorsadex.rpa.jvmagent.meta;

import com.dorsadex.mfw.model.dto.TreeNodeDTO;
import com.dorsadex.rpa.jvmagent.data.TreeNodeReader;
import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.StringJoiner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

public class JTreeNodeMetaIdGenerator extends ComponentMetaIdGenerator implements MetaIdGenerator {
    private final TreeNode node;
    private final TreeNodeReader nodeReader;

    public JTreeNodeMetaIdGenerator(final JTree tree, final TreeNode node) {
        super(tree);
        // The node is kept as well as its reader, because path generation walks parents from the
        // raw node.
        this.node = Assert.notNull(node);
        this.nodeReader = new TreeNodeReader(node);
    }

    @Override
    protected Map<String, String> getMetaParts() {
        Map<String, String> metaParts = super.getMetaParts();

        metaParts.put(MetaIdKeysConstant.TREE_NODE_CLASS, TreeNodeDTO.class.getName());
        // The defaults differ: an unreadable leaf flag becomes "false", an unreadable child count
        // becomes "0" and an unreadable level becomes "-1".
        metaParts.put(MetaIdKeysConstant.TREE_NODE_IS_LEAF, String.valueOf(nodeReader.isLeaf().orElse(false)));
        metaParts.put(MetaIdKeysConstant.TREE_NODE_CHILD_COUNT, String.valueOf(nodeReader.getChildCount().orElse(0)));
        metaParts.put(MetaIdKeysConstant.TREE_NODE_LEVEL, String.valueOf(nodeReader.getLevel().orElse(-1)));

        List<Integer> pathIndexes = new ArrayList<>();
        generateTreePathIndexes(node, pathIndexes);
        String pathValue = new StringJoiner(pathIndexes, ";").join();
        metaParts.put(MetaIdKeysConstant.TREE_NODE_PATH_INDEXES, pathValue);

        return metaParts;
    }

    /**
     * Walks up to the root first and then appends each node's position within its parent on the
     * way back, root-first; for example, root, child 1, child 3 gives [0, 1, 3]. A node its parent
     * can't locate contributes -1.
     */
    private static void generateTreePathIndexes(TreeNode node, List<Integer> pathIndexes) {
        TreeNode parent = new TreeNodeReader(node).getParent().orElseNull();
        if (parent != null) {
            generateTreePathIndexes(parent, pathIndexes);

            int index = new TreeNodeReader(parent).getIndex(node).orElse(-1);
            pathIndexes.add(index);
        } else {
            pathIndexes.add(0);// it is a root, so index from root is 0
        }
    }
}
