/*
 * Builds a TreeNodeDTO for one DTree node and, recursively, for every descendant. Node data is
 * read through DTreeNodeReader and tree-wide data through DTreeReader. The tree's already built
 * ComponentDTO supplies the fields that every node shares, plus the screen origin used to place
 * each node. Each child gets a new builder with the same tree and tree DTO, so one build call
 * produces the whole subtree eagerly.
 */
package com.dorsadex.rpa.jvmagent.builder;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.DimensionDTO;
import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.mfw.model.dto.TreeNodeDTO;
import com.dorsadex.rpa.jvmagent.data.DTreeNodeReader;
import com.dorsadex.rpa.jvmagent.data.DTreeReader;
import com.dorsadex.rpa.jvmagent.data.Insets;
import com.dorsadex.rpa.jvmagent.meta.DTreeNodeMetaIdGenerator;
import com.dorsadex.rpa.jvmagent.util.Assert;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds {@link TreeNodeDTO} for a DTree component. Building algorithm is different from the others tree components.
 */
public final class DTreeNodeDTOAwtBuilder {

    private final Component dTree;
    private final ComponentDTO dTreeDto;
    private final Object dNode;
    private final DTreeNodeReader nodeReader;
    /**
     * Read once in the constructor; leaf, allowsChildren and the child loop all rely on it. A node
     * whose count cannot be read defaults to 0 and becomes a leaf with no children.
     */
    private final int childCount;

    public DTreeNodeDTOAwtBuilder(Component dTree, ComponentDTO dTreeDto, Object dNode) {
        this.dTree = Assert.notNull(dTree);
        this.dTreeDto = Assert.notNull(dTreeDto);
        this.dNode = Assert.notNull(dNode);
        nodeReader = new DTreeNodeReader(dNode);
        childCount = nodeReader.getItemCount().orElse(0);
    }

    public TreeNodeDTO build() {
        TreeNodeDTO treeNode = new TreeNodeDTO();
        treeNode.setMetaId(metaId());
        treeNode.setLeaf(leaf());
        treeNode.setAllowsChildren(allowsChildren());
        treeNode.setText(text());
        treeNode.setLevel(level());
        treeNode.setChildCount(childCount);
        treeNode.setSize(size());
        treeNode.setLocation(location());
        treeNode.setLocationOnScreen(locationOnScreen());
        treeNode.setVisible(visible());
        treeNode.setSelected(selected());
        // Children are built depth-first before the shared tree fields are copied, and each
        // child's parent link is set to this node.
        TreeNodeDTO[] children = childNodes();
        treeNode.setContainers(children);
        for (TreeNodeDTO childNode : children) {
            childNode.setParent(treeNode);
        }
        // These values come from the tree DTO, so every node of one tree carries the same name,
        // class, tooltip, instance and enabled flag.
        treeNode.setName(dTreeDto.getName());
        treeNode.setTitle(dTreeDto.getTitle());
        treeNode.setClassName(dTreeDto.getClassName());
        treeNode.setFullClassName(dTreeDto.getFullClassName());
        treeNode.setTooltip(dTreeDto.getTooltip());
        treeNode.setInstance(dTreeDto.getInstance());
        treeNode.setEnabled(dTreeDto.isEnabled());
        return treeNode;
    }

    private String metaId() {
        return new DTreeNodeMetaIdGenerator(dTree, dNode).generate();
    }

    private boolean leaf() {
        return childCount == 0;
    }

    private String text() {
        return nodeReader.getLabel().orElseNull();
    }

    private boolean allowsChildren() {
        return childCount > 0;
    }

    private int level() {
        return nodeReader.getLevel();
    }

    /**
     * Unlike the container builder, a negative size is passed through unchanged; an unreadable
     * size becomes 0 by 0.
     */
    private DimensionDTO size() {
        Dimension size = nodeReader.getSize().orElse(new Dimension());
        return new DimensionDTO(size.width, size.height);
    }

    private PointDTO location() {
        // Integer.MIN_VALUE marks a coordinate the reader could not supply.
        int x = nodeReader.getX().orElse(Integer.MIN_VALUE);
        int y = nodeReader.getY().orElse(Integer.MIN_VALUE);
        return new PointDTO(x, y);
    }

    private PointDTO locationOnScreen() {
        // Screen position is the tree's screen origin plus the node offset plus the border inset.
        // For example, a tree at (100, 200), a node at (5, 40) and insets of left 2 and top 3 give
        // (107, 243).
        if (visible()) {
            PointDTO treeLocation = dTreeDto.getLocationOnScreen();
            PointDTO nodeLocation = location();
            Insets insets = new DTreeReader(dTree).getBorderInsets().orElse(Insets.empty());
            return new PointDTO(
                    treeLocation.getX() + nodeLocation.getX() + insets.left,
                    treeLocation.getY() + nodeLocation.getY() + insets.top
            );
        }
        // Hidden nodes get MIN_VALUE for both coordinates, the same marker used for unknown
        // positions.
        return new PointDTO(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private boolean visible() {
        return nodeReader.isVisible().orElse(false);
    }

    private boolean selected() {
        // Selection is asked of the tree, with the node as argument, rather than of the node
        // reader.
        return new DTreeReader(dTree).isSelected(dNode).orElse(false);
    }

    private TreeNodeDTO[] childNodes() {
        List<TreeNodeDTO> nodes = new ArrayList<>();
        // Children are fetched by index from 0 to childCount - 1, so the order of the resulting
        // array follows the reader's item order.
        for (int i = 0; i < childCount; i++) {
            Object childNode = nodeReader.getItem(i).orElseNull();
            TreeNodeDTO childNodeDTO = new DTreeNodeDTOAwtBuilder(dTree, dTreeDto, childNode).build();
            nodes.add(childNodeDTO);
        }
        TreeNodeDTO[] result = new TreeNodeDTO[nodes.size()];
        // toArray with an array of exactly the list's size fills and returns that same array; an
        // empty result skips the copy and returns the zero-length array directly.
        return result.length == 0 ? result : nodes.toArray(result);
    }
}
