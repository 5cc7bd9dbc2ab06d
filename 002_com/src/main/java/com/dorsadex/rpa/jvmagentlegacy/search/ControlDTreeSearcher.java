/*
 * Searches a tree component and its nodes purely by invoking methods by name through RPAUtils:
 * getRoot on the tree, and getItemCount, getItem(i), getParent and getLabel on nodes.
 * findDTreeNodeItems narrows a list of candidate nodes in stages (PATH, then TEXT with LEVEL, then
 * TEXT), where an empty list means no restriction and an empty stage result ends the search.
 * Depth-first recursive walks from the root either return the first match or collect all matches
 * in pre-order. Other helpers turn nodes into TreeNodeInfo parent chains or a DTO; all methods are
 * static and keep no state.
 */
package com.dorsadex.rpa.jvmagentlegacy.search;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.mfw.modellegacy.dto.TreeNodeDTO;
import com.dorsadex.rpa.jvmagentlegacy.builder.DTreeNodeDTOAwtBuilder;
import com.dorsadex.rpa.jvmagentlegacy.criteria.PathDescriptorMatcher;
import com.dorsadex.rpa.jvmagentlegacy.util.RPAUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ControlDTreeSearcher {
    private static final String GET_ROOT = "getRoot";
    private static final String GET_ITEM = "getItem";
    private static final String GET_ITEM_COUNT = "getItemCount";
    private static final String GET_PARENT = "getParent";

    /*
     * Converts a tree model of the given DTree to the dto.
     */
    public static TreeNodeDTO convertDTreeToDTO(Component dTree) {
        // A null tree, or a tree whose getRoot yields null, gives null rather than an empty DTO.
        if (dTree != null) {
            final Object root = RPAUtils.callMethodWithoutParams(dTree, GET_ROOT);
            if (root != null) {
                return new DTreeNodeDTOAwtBuilder(dTree, root, null, true).build();
            }
        }
        return null;
    }

    /*
     * Searches given DTree component with given descriptor.
     * Returns found tree node, or null
     */
    public static Object findDTreeNodeItem(Component dTree, Descriptor descriptor) {
        // The first element is the first match in pre-order from the root, as collected by
        // findDTreeNodeItems.
        final List<Object> nodeItems = findDTreeNodeItems(dTree, descriptor);
        if (!nodeItems.isEmpty()) {
            return nodeItems.get(0);
        } else {
            return null;
        }
    }

    /*
     * Searches given DTree component with given descriptor.
     * Returns found tree nodes.
     */
    public static List<Object> findDTreeNodeItems(Component dTree, Descriptor descriptor) {
        final List<Object> empty = Collections.emptyList();
        List<Object> searchContext = empty;

        final String pathValue = descriptor.getCriteriaValue(CriteriaName.PATH);
        if (pathValue != null) {
            // Each segment is a regex for one tree level, starting at the root itself.
            final String[] pathValues = PathDescriptorMatcher.splitPath(pathValue);
            final Object nodeByPath = findDNodeByPath(dTree, pathValues);
            if (nodeByPath == null) {
                return empty;
            } else {
                // searchContext is still empty here, so isDNodeInContext is true and the context
                // becomes just the path node; later stages can then only keep that node.
                searchContext = isDNodeInContext(searchContext, nodeByPath) ? Collections.singletonList(nodeByPath) : empty;
                if (searchContext.isEmpty()) {
                    return empty;
                }
            }

        }

        final String textValue = descriptor.getCriteriaValue(CriteriaName.TEXT);
        final String levelValue = descriptor.getCriteriaValue(CriteriaName.LEVEL);
        if (textValue != null && levelValue != null) {
            // Keeps nodes whose depth (root = 0) equals the parsed level, whose label contains the
            // text and that lie in the current context.
            searchContext = getTreeNodeLevelItems(dTree, textValue, levelValue, searchContext);
            if (searchContext.isEmpty()) {
                return empty;
            }
        }

        if (textValue != null) {
            // Also runs after the level step, walking the whole tree again and keeping only
            // context nodes whose label contains the text; without a level it is the sole text
            // filter.
            searchContext = getDTreeNodeItems(dTree, textValue, searchContext);
            if (searchContext.isEmpty()) {
                return empty;
            }
        }

        // With neither PATH nor TEXT the context is still empty, so an empty list comes back and
        // nothing is found.
        return searchContext;
    }

    /**
     * Counts getParent steps until null: the root is level 0, a child of the root level 1, a
     * grandchild level 2.
     */
    public static int getDNodeLevel(Object dNode) {
        int level = 0;
        Object parent = RPAUtils.callMethodWithoutParams(dNode, GET_PARENT);
        while (parent != null) {
            level++;
            parent = RPAUtils.callMethodWithoutParams(parent, GET_PARENT);
        }
        return level;
    }

    /**
     * Walks one level per segment, taking the first node whose whole label matches that segment's
     * regex and then moving to its children, with no backtracking. Example: segments "Root",
     * "Doc.*" match a root labelled "Root" and then its first child such as "Documents"; if a
     * later segment fails under that child, the result is null even when a sibling would have fit.
     */
    public static Object findDNodeByPath(Component dTree, String[] pathValues) {
        if (dTree == null || pathValues.length == 0) {
            return null;
        }

        List<Object> currentLevel = new ArrayList<Object>();
        final Object root = RPAUtils.callMethodWithoutParams(dTree, GET_ROOT);
        currentLevel.add(root);

        Object lastFound = null;

        for (String levelValue : pathValues) {
            Object matchNode = findDNodeByRegex(currentLevel, levelValue);
            if (matchNode == null) {
                // A failed segment discards any partial match, so only a full path yields a node.
                lastFound = null;
                break;
            } else {
                lastFound = matchNode;
                currentLevel = getDNodeChildren(matchNode);
            }
        }

        return lastFound;
    }

    public static List<Object> getDNodeChildren(Object dNode) {
        List<Object> children = new ArrayList<Object>();
        if (dNode != null) {
            // Children are read by index 0 to count - 1 through getItem, keeping the tree's own
            // order.
            final int itemCount = (Integer) RPAUtils.callMethodWithoutParams(dNode, GET_ITEM_COUNT);
            for (int i = 0; i < itemCount; i++) {
                Object child = RPAUtils.callMethodWith1Param(dNode, GET_ITEM, i);
                children.add(child);
            }
        }
        return children;
    }

    public static Object findDNodeByRegex(List<Object> nodes, String regex) {
        if (nodes != null && !nodes.isEmpty()) {
            for (Object node : nodes) {
                if (dNodeMatchRegex(node, regex)) {
                    return node;
                }
            }
        }
        return null;
    }

    public static boolean dNodeMatchRegex(Object node, String regex) {
        if (node == null) {
            return false;
        }
        final String nodeText = getDNodeText(node);
        // String.matches needs the whole label to match, unlike the contains checks used for TEXT:
        // label "Documents" fails regex "Doc" but passes "Doc.*".
        return nodeText != null && nodeText.matches(regex);
    }

    public static TreeNodeInfo getDTreeNodeLevel(Component dTree, String text, String level) {
        final Object node = getDTreeNodeLevelItem(dTree, text, level);
        return convertDNodeToInfo(dTree, node);
    }

    public static Object getDTreeNodeLevelItem(Component dTree, String text, String level) {
        Integer requestLevel = null;
        try {
            // A non-numeric level such as "abc" leaves requestLevel null, which turns off the
            // depth check so any depth matches.
            requestLevel = Integer.parseInt(level);
        } catch (NumberFormatException ignore) {
        }
        final Object root = RPAUtils.callMethodWithoutParams(dTree, GET_ROOT);
        return getDTreeNodeItem(root, text, 0, requestLevel);
    }

    /*
     * Returns all dNodes with given level, containing given text and being in given context
     */
    public static List<Object> getTreeNodeLevelItems(Component dTree, String text, String level, List<Object> searchContext) {
        Integer requestLevel = null;
        try {
            requestLevel = Integer.parseInt(level);
        } catch (NumberFormatException ignore) {
        }

        final Object root = RPAUtils.callMethodWithoutParams(dTree, GET_ROOT);
        List<Object> res = new ArrayList<Object>();
        getDTreeNodeItems(root, text, 0, requestLevel, res, searchContext);
        return res;
    }


    public static TreeNodeInfo getDTreeNode(Component dTree, String text) {
        final Object node = getDTreeNodeItem(dTree, text);
        return convertDNodeToInfo(dTree, node);
    }

    public static Object getDTreeNodeItem(Component dTree, String text) {
        final Object root = RPAUtils.callMethodWithoutParams(dTree, GET_ROOT);
        return getDTreeNodeItem(root, text, 0, null);
    }

    /*
     * Returns first dNode with given level found under given node and containing given text
     */
    private static Object getDTreeNodeItem(Object node, String text, int level, Integer requestLevel) {
        final String nodeText = getDNodeText(node);

        // Pre-order check: a node is tested before its children, so a matching ancestor is
        // returned ahead of any matching descendant.
        if (nodeText != null && nodeText.contains(text)) {
            if (requestLevel == null || level == requestLevel) {
                return node;
            }
        }

        // Children are still searched when this node's text matched at the wrong depth.
        int childrenCount = getChildrenCount(node);
        if (childrenCount > 0) {
            // Incremented once before the loop, so every child is searched at its parent's depth
            // plus one.
            level++;
            for (int i = 0; i < childrenCount; i++) {
                Object child = RPAUtils.callMethodWith1Param(node, GET_ITEM, i);
                Object childNode = getDTreeNodeItem(child, text, level, requestLevel);
                if (childNode != null) {
                    return childNode;
                }
            }
        }
        return null;
    }

    /*
     * Returns all dNodes containing given text and being in given context
     */
    public static List<Object> getDTreeNodeItems(Component dTree, String text, List<Object> searchContext) {
        final Object root = RPAUtils.callMethodWithoutParams(dTree, GET_ROOT);
        List<Object> res = new ArrayList<Object>();
        getDTreeNodeItems(root, text, 0, null, res, searchContext);
        return res;
    }

    /**
     * Unlike the single-result variant it never stops early, appending every match to res in
     * pre-order and descending below matches too.
     */
    private static void getDTreeNodeItems(Object node, String text, int level, Integer requestLevel, List<Object> res, List<Object> searchContext) {
        final String nodeText = getDNodeText(node);

        // Context is checked per node, so with a non-empty context only its members can be added,
        // though the walk still covers the whole tree.
        if (isDNodeInContext(searchContext, node) && nodeText != null && nodeText.contains(text)) {
            if (requestLevel == null || level == requestLevel) {
                res.add(node);
            }
        }

        int childrenCount = getChildrenCount(node);
        if (childrenCount > 0) {
            level++;
            for (int i = 0; i < childrenCount; i++) {
                Object child = RPAUtils.callMethodWith1Param(node, GET_ITEM, i);
                getDTreeNodeItems(child, text, level, requestLevel, res, searchContext);
            }
        }
    }

    /**
     * Builds the parent's info first by recursing up to the root, so each result carries its full
     * ancestor chain; level is the count of ancestors, e.g. 0 for the root and 2 for a grandchild.
     */
    public static TreeNodeInfo convertDNodeToInfo(Component dTree, Object node) {
        if (dTree == null || node == null) {
            return null;
        }
        final Object parent = getDNodeParent(node);
        final TreeNodeInfo parentNodeInfo = convertDNodeToInfo(dTree, parent);
        // A node whose getItemCount yields null or 0 counts as a leaf.
        final boolean leaf = getChildrenCount(node) == 0;
        final String text = getDNodeText(node);
        int level = 0;
        if (parent != null) {
            for (Object pTmp = parent; pTmp != null; pTmp = getDNodeParent(pTmp)) {
                level++;
            }
        }
        return new TreeNodeInfo(parentNodeInfo, level, text, leaf);
    }


    private static int getChildrenCount(Object node) {
        final Object count = RPAUtils.callMethodWithoutParams(node, GET_ITEM_COUNT);
        if (count != null) {
            // Parsing the string form accepts any result whose text is an integer.
            return Integer.valueOf(count.toString());
        } else {
            return 0;
        }
    }

    public static String getDNodeText(Object node) {
        return (String) RPAUtils.callMethodWithoutParams(node, "getLabel");
    }

    private static Object getDNodeParent(Object node) {
        return RPAUtils.callMethodWithoutParams(node, GET_PARENT);
    }

    public static boolean isDNodeSelected(Component dTree, Object node) {
        boolean isDNodeSelected = false;

        final Object selection = RPAUtils.callMethodWithoutParams(dTree, "getSelection");
        if (selection != null) {
            final Object isSelected = RPAUtils.callMethodWith1Param(selection, "isSelected", node);
            if (isSelected != null) {
                // Only a result whose string form is "true", ignoring case, counts as selected; a
                // null selection or null result gives false.
                isDNodeSelected = Boolean.valueOf(isSelected.toString());
            }
        }

        return isDNodeSelected;
    }

    private static boolean isDNodeInContext(List<Object> searchContext, Object node) {
        // Null or empty context means no restriction; membership uses equals on the node objects.
        return searchContext == null || searchContext.isEmpty() || searchContext.contains(node);
    }

}
