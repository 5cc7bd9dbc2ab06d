package com.dorsadex.mfw.model.dto;

/**
 * Snapshot of one JTree or DTree node; its children are tree nodes as well.
 */
public class TreeNodeDTO extends ComponentDTO {

    private static final long serialVersionUID = 1L;

    private boolean leaf;
    private boolean allowsChildren;
    private int level;
    private int childCount;

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isAllowsChildren() {
        return allowsChildren;
    }

    public void setAllowsChildren(boolean allowsChildren) {
        this.allowsChildren = allowsChildren;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
