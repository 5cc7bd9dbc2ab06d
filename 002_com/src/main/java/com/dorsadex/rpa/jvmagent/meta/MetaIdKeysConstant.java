/*
 * Holds the JSON key names that the generators write and MetaIdParser reads back. Both sides must
 * use the same constant, because a renamed value makes ids built with the old name read as missing
 * keys, and the getters then return null.
 */
package com.dorsadex.rpa.jvmagent.meta;

public final class MetaIdKeysConstant {

    public static final String COMPONENT_CLASS = "class";
    public static final String COMPONENT_NAME = "name";
    public static final String COMPONENT_HASH_CODE = "hashCode";

    public static final String PANE_TAB_CLASS = "paneTabClass";
    public static final String PANE_TAB_TEXT = "paneTabText";
    public static final String PANE_TAB_INDEX = "paneTabIndex";

    public static final String CELL_CLASS = "cellClass";
    public static final String CELL_ROW_NUM = "cellRowNum";
    public static final String CELL_COLUMN_NUM = "cellColumnNum";

    public static final String TREE_NODE_CLASS = "treeNodeClass";
    public static final String TREE_NODE_IS_LEAF = "treeNodeIsLeaf";
    public static final String TREE_NODE_CHILD_COUNT = "treeNodeChildCount";
    public static final String TREE_NODE_LEVEL = "treeNodeLevel";
    public static final String TREE_NODE_PATH_INDEXES = "treeNodePathIndexes";

    /**
     * This is the only key that equalsIgnoringLegacy leaves out when it compares two ids.
     */
    public static final String LEGACY = "legacy";

    /**
     * The private constructor keeps the class from being instantiated, since it only holds
     * constants.
     */
    private MetaIdKeysConstant() {
    }
}
