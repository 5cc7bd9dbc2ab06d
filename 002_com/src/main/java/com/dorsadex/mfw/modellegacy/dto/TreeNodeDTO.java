package com.dorsadex.mfw.modellegacy.dto;

/**
 * JTree or DTree node description built by the legacy descriptor search.
 */
public class TreeNodeDTO extends ComponentDTO {

    private ComponentDTO parentTree;
    private TreeNodeDTO parentNode;
    private boolean leaf;
    private boolean allowsChildren;
    private int level;
    private TreeNodeDTO[] children;
    private int childCount;

    public void setParentTree(ComponentDTO parentTree) {
        this.parentTree = parentTree;
    }

    public void setParentNode(TreeNodeDTO parentNode) {
        this.parentNode = parentNode;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public void setAllowsChildren(boolean allowsChildren) {
        this.allowsChildren = allowsChildren;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setChildren(TreeNodeDTO[] children) {
        this.children = children;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
