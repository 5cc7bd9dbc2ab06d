/*
 * Builds a TreeNodeDTO for one Swing tree node and, recursively, for each child that the node's
 * reader enumerates, so one call yields a whole subtree. The constructor resolves the node's tree
 * path and that path's bounds once. build() then reads node attributes through the readers, using
 * fixed defaults when a reader yields nothing. It derives size and positions from the stored
 * bounds and copies component-level fields from the tree's own DTO. Each child DTO gets a
 * back-reference to its parent.
 */
package com.dorsadex.rpa.jvmagent.builder;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.DimensionDTO;
import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.mfw.model.dto.TreeNodeDTO;
import com.dorsadex.rpa.jvmagent.data.JTreeReader;
import com.dorsadex.rpa.jvmagent.data.TreeNodeReader;
import com.dorsadex.rpa.jvmagent.meta.JTreeNodeMetaIdGenerator;
import com.dorsadex.rpa.jvmagent.util.Assert;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Builds {@link TreeNodeDTO} object from {@link JTree} and {@link TreeNode} objects.
 * <p>
 * Should be created and used according to the builder design pattern. First,
 * {@link #TreeNodeDTOAwtBuilder(JTree, ComponentDTO, TreeNode)} constructor should be
 * called to provide mandatory parameters. Then, {@link #build()} can be called
 * to obtain created {@link TreeNodeDTO} object.
 */
public final class TreeNodeDTOAwtBuilder {

    private final JTree tree;
    private final ComponentDTO treeDto;
    private final TreeNode node;

    private final JTreeReader treeReader;
    private final TreeNodeReader nodeReader;

    private final TreePath nodePath;
    private final Rectangle nodeRect;

    /**
     * Creates a new TreeNode builder.
     *
     * @param tree    a tree of the node.
     * @param treeDto a tree component dto.
     * @param node    a target node.
     */
    public TreeNodeDTOAwtBuilder(final JTree tree, final ComponentDTO treeDto, final TreeNode node) {
        this.tree = Assert.notNull(tree);
        this.treeDto = Assert.notNull(treeDto);
        this.node = Assert.notNull(node);

        this.treeReader = new JTreeReader(tree);
        this.nodeReader = new TreeNodeReader(node);

        // nodePath may be null here, and visible() and selected() pass it on unchanged. When no
        // bounds come back, nodeRect falls back to an empty Rectangle, so size becomes 0x0 and
        // location 0,0.
        this.nodePath = nodeReader.getPath().orElseNull();
        this.nodeRect = treeReader.getPathBounds(nodePath).orElse(new Rectangle());
    }

    /**
     * Builds a TreeNodeDTO object, filling it with the values obtained from the node parent tree.
     *
     * @return TreeNodeDTO object.
     * @see #TreeNodeDTOAwtBuilder(JTree, ComponentDTO, TreeNode)
     */
    public TreeNodeDTO build() {
        final TreeNodeDTO treeNode = new TreeNodeDTO();

        treeNode.setMetaId(metaId());
        treeNode.setLeaf(leaf());
        treeNode.setAllowsChildren(allowsChildren());
        treeNode.setText(text());
        // A level of -1 means the reader gave no value.
        treeNode.setLevel(level());
        treeNode.setChildCount(childCount());

        treeNode.setSize(size());
        treeNode.setLocation(location());
        treeNode.setLocationOnScreen(locationOnScreen());

        treeNode.setVisible(visible());
        treeNode.setSelected(selected());

        // Each child is built by a fresh builder with the same tree and treeDto, so the whole
        // subtree is built before this node's remaining fields are set. Very deep trees therefore
        // mean deep recursion.
        final TreeNodeDTO[] children = childNodes();
        treeNode.setContainers(children);

        // The parent link can only be set now, because the parent DTO did not exist while the
        // children were being built.
        for (TreeNodeDTO childNode : children) {
            childNode.setParent(treeNode);
        }

        // Visibility is not copied from treeDto here; it was already taken from the node's path by
        // visible().
        treeNode.setName(treeDto.getName());
        treeNode.setTitle(treeDto.getTitle());
        treeNode.setClassName(treeDto.getClassName());
        treeNode.setFullClassName(treeDto.getFullClassName());
        treeNode.setTooltip(treeDto.getTooltip());
        treeNode.setInstance(treeDto.getInstance());
        treeNode.setEnabled(treeDto.isEnabled());

        return treeNode;
    }

    private String metaId() {
        return new JTreeNodeMetaIdGenerator(tree, node).generate();
    }

    private boolean leaf() {
        return nodeReader.isLeaf().orElse(false);
    }

    private String text() {
        return treeReader.getNodeText(node).orElseNull();
    }

    private boolean allowsChildren() {
        return nodeReader.getAllowsChildren().orElse(false);
    }

    private int childCount() {
        return nodeReader.getChildCount().orElse(0);
    }

    private int level() {
        return nodeReader.getLevel().orElse(-1);
    }

    private DimensionDTO size() {
        if (nodeRect != null) {
            final int width = (int) nodeRect.getWidth();
            final int height = (int) nodeRect.getHeight();
            // A negative width or height is reported as 0x0, not passed through.
            if (width >= 0 && height >= 0) {
                return new DimensionDTO(width, height);
            }
        }
        return new DimensionDTO(0, 0);
    }

    private PointDTO location() {
        if (nodeRect != null) {
            return new PointDTO(nodeRect.x, nodeRect.y);
        }
        // A coordinate pair of Integer.MIN_VALUE marks an unknown location, here and in
        // locationOnScreen().
        return new PointDTO(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private PointDTO locationOnScreen() {
        // The screen position adds the node's offset to the tree's screen origin. For example, a
        // tree at (100,200) and a node rect at (18,36) give (118,236). A tree that is not visible
        // gives the unknown marker.
        if (nodeRect != null && treeDto.isVisible()) {
            final PointDTO treeLocation = treeDto.getLocationOnScreen();
            return new PointDTO(
                    treeLocation.getX() + nodeRect.x,
                    treeLocation.getY() + nodeRect.y
            );
        }
        return new PointDTO(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }


    private boolean visible() {
        return treeReader.isVisible(nodePath).orElse(false);
    }

    private boolean selected() {
        return treeReader.isPathSelected(nodePath).orElse(false);
    }

    private TreeNodeDTO[] childNodes() {
        final List<TreeNodeDTO> nodes = new ArrayList<>();
        // An empty enumeration replaces a missing value. Elements come from a raw Enumeration and
        // are cast to TreeNode one by one.
        final Enumeration children = nodeReader.children().orElse(Collections.enumeration(Collections.emptyList()));
        if (children != null) {
            while (children.hasMoreElements()) {
                final TreeNode childNode = (TreeNode) children.nextElement();
                final TreeNodeDTO childNodeDTO = new TreeNodeDTOAwtBuilder(tree, treeDto, childNode).build();
                nodes.add(childNodeDTO);
            }
        }
        final TreeNodeDTO[] result = new TreeNodeDTO[nodes.size()];
        // With no children, the zero-length array is returned directly.
        if (result.length == 0) {
            return result;
        }
        return nodes.toArray(result);
    }
}
