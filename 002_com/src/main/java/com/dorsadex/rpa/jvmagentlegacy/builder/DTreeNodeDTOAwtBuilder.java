package com.dorsadex.rpa.jvmagentlegacy.builder;

import com.dorsadex.mfw.modellegacy.dto.ComponentDTO;
import com.dorsadex.mfw.modellegacy.dto.TreeNodeDTO;
import com.dorsadex.rpa.jvmagent.meta.DTreeNodeMetaIdGenerator;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlDTreeSearcher;
import com.dorsadex.rpa.jvmagentlegacy.util.Assert;
import com.dorsadex.rpa.jvmagentlegacy.util.RPAUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * The class for building {@link TreeNodeDTO} inheritors from {@link Component} object
 * for DTree nodes.
 * {@link #build()} should be invoked - this is the starting point of building.
 */
public class DTreeNodeDTOAwtBuilder extends ComponentDTOAwtBuilder {

    private final Component dTree;
    private final Object dNode;
    private final TreeNodeDTO parentNode;
    private final boolean includeChildren;

    private String nodeMetaId;
    private ComponentDTO parentTree;
    private boolean leaf;
    private boolean allowsChildren;
    private int childCount;
    private String text;
    private int level;

    /**
     * Instantiates the builder.
     *
     * @param dTree           the DTree component instance to be converted
     * @param dNode           the DTree node to be converted
     * @param parentNode      the already built parent node, may be {@code null}
     * @param includeChildren the flag indicates child nodes should be included in the result
     */
    public DTreeNodeDTOAwtBuilder(Component dTree, Object dNode, TreeNodeDTO parentNode, boolean includeChildren) {
        // The base fills geometry, class and visibility from the whole tree component with no
        // children. The node's own id and text are set afterwards in build().
        super(dTree, false);
        this.dTree = Assert.notNull(dTree);
        this.dNode = Assert.notNull(dNode);
        this.parentNode = parentNode;
        this.includeChildren = includeChildren;
    }

    /**
     * Children are fetched by index 0 to childCount-1 through getItem. Each is built with children
     * included, so the whole subtree is built, and each child links to the parent DTO passed in.
     */
    private TreeNodeDTO[] getNodeChildren(TreeNodeDTO parentNode) {
        if (childCount == 0) {
            return new TreeNodeDTO[0];
        }
        final List<TreeNodeDTO> childrenList = new ArrayList<>();

        for (int i = 0; i < childCount; i++) {
            Object child = RPAUtils.callMethodWith1Param(dNode, "getItem", i);
            TreeNodeDTO childNodeDTO = new DTreeNodeDTOAwtBuilder(dTree, child, parentNode, true).build();
            childrenList.add(childNodeDTO);
        }
        final TreeNodeDTO[] result = new TreeNodeDTO[childrenList.size()];

        return result.length == 0 ? result : childrenList.toArray(result);
    }

    private void readTreeData() {
        parentTree = new ComponentDTOAwtBuilder(dTree, false).build();
        text = ControlDTreeSearcher.getDNodeText(dNode);
        // The node must expose getItemCount returning an integer, or the unboxing throws
        // NullPointerException.
        childCount = (Integer) RPAUtils.callMethodWithoutParams(dNode, "getItemCount");
        // Both flags derive from the item count. For example, 3 items give allowsChildren true and
        // leaf false, and 0 items give the reverse.
        allowsChildren = childCount != 0;
        leaf = childCount == 0;
        // This must run before super.build() so ComponentDTOAwtBuilder copies the flag into the
        // DTO.
        setSelected(ControlDTreeSearcher.isDNodeSelected(dTree, dNode));
        level = ControlDTreeSearcher.getDNodeLevel(dNode);
        nodeMetaId = new DTreeNodeMetaIdGenerator(dTree, dNode).generate();
    }

    /**
     * Builds and returns {@link TreeNodeDTO} instance from internal {@linkplain Component}.
     *
     * @return the instance of {@link TreeNodeDTO}
     */
    @Override
    public TreeNodeDTO build() {
        readTreeData();
        TreeNodeDTO treeNode = (TreeNodeDTO) super.build();
        // This replaces the tree component's meta id set by the base build with the node-specific
        // one.
        treeNode.setMetaId(nodeMetaId);
        treeNode.setParentTree(parentTree);
        treeNode.setParentNode(parentNode);
        treeNode.setLeaf(leaf);
        treeNode.setAllowsChildren(allowsChildren);
        treeNode.setText(text);
        treeNode.setLevel(level);
        // Children are built after the parent DTO exists so each child can reference it.
        TreeNodeDTO[] children = includeChildren ? getNodeChildren(treeNode) : new TreeNodeDTO[0];
        treeNode.setChildren(children);
        treeNode.setChildCount(childCount);
        return treeNode;
    }

    @Override
    protected ComponentDTO createComponent() {
        return new TreeNodeDTO();
    }
}
