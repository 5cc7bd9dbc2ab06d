/*
 * Finds nodes of a Swing JTree by path, text and level criteria from a Descriptor, and can turn a
 * found node into a TreeNodeInfo chain. findTreeNodeItems first resolves a PATH criterion to one
 * node, then narrows with TEXT plus LEVEL and finally with TEXT alone. Each step searches depth
 * first from the model root but keeps only nodes in the previous step's list. Node text always
 * comes from getTreeNodeText, so searches compare what the tree's converter shows; path levels are
 * matched as regular expressions, text criteria as substrings.
 */
package com.dorsadex.rpa.jvmagentlegacy.search;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.criteria.PathDescriptorMatcher;
import com.dorsadex.rpa.jvmagentlegacy.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class ControlTreeSearcher {

	/**
	 * Descends one level per path element, taking at each level the first node whose text fully
	 * matches that element as a regex; there is no backtracking, so if "a" matches two siblings
	 * and only the second has a child matching "b", the path ["a","b"] returns null.
	 */
	public static TreeNode findNodeItemByPath(JTree tree, String[] pathValues) {
		if (tree == null || pathValues.length == 0) {
			return null;
		}
		Enumeration currentLevel = CollectionUtils.wrapObject(tree.getModel().getRoot());
		TreeNode lastFound = null;
		for (String levelValue : pathValues) {
			TreeNode matchNode = findNodeByRegex(tree, currentLevel, levelValue);
			if (matchNode == null) {
				lastFound = null;
				break;
			}
			lastFound = matchNode;
			currentLevel = matchNode.children();
		}
		return lastFound;
	}

	/**
	 * Consumes the enumeration up to the first match, so the caller cannot reuse it afterwards.
	 */
	public static TreeNode findNodeByRegex(JTree tree, Enumeration nodes, String regex) {
		if (nodes != null) {
			while (nodes.hasMoreElements()) {
				TreeNode node = (TreeNode) nodes.nextElement();
				if (nodeMatchesRegex(tree, node, regex)) {
					return node;
				}
			}
		}
		return null;
	}

	public static boolean nodeMatchesRegex(JTree tree, TreeNode node, String regex) {
		String nodeText = getTreeNodeText(tree, node);
		return nodeText.matches(regex);
	}

	/**
	 * Recurses up through getParent first, so the result carries newly built infos for the whole
	 * ancestor chain; the root's null parent ends the recursion with a null parent info.
	 */
	public static TreeNodeInfo convertNodeToInfo(JTree tree, TreeNode node) {
		if (tree != null && node != null) {

			TreeNode parent = node.getParent();
			TreeNodeInfo parentNodeInfo = convertNodeToInfo(tree, parent);
			boolean leaf = node.isLeaf();
			String text = getTreeNodeText(tree, node);

			// Nodes that are not DefaultMutableTreeNode have no depth available and get -1.
			int level = -1;
			if (node instanceof DefaultMutableTreeNode) {
				level = ((DefaultMutableTreeNode) node).getLevel();
			}

			return new TreeNodeInfo(parentNodeInfo, level, text, leaf);
		}
		return null;
	}

	public static TreeNodeInfo getTreeNodeLevel(JTree tree, String text, String level) {
		TreeNode treeNode = getTreeNodeLevelItem(tree, text, level);
		return convertNodeToInfo(tree, treeNode);
	}

	public static TreeNode getTreeNodeLevelItem(JTree tree, String text, String level) {
		return getTreeNodeLevelItem(tree, text, level, null);
	}

	public static TreeNode getTreeNodeLevelItem(JTree tree, String text, String level, List<TreeNode> searchContext) {
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		Integer requestLevel = null;
		// A level that is not an integer, null included, leaves requestLevel null, and the search
		// then ignores depth.
		try {
			requestLevel = Integer.parseInt(level);
		} catch (NumberFormatException e) {

		}
		return getTreeNodeItem(tree, root, text, 0, requestLevel, searchContext);
	}

	public static TreeNodeInfo getTreeNode(JTree tree, String text) {
		TreeNode treeNode = getTreeNodeItem(tree, text);
		return convertNodeToInfo(tree, treeNode);
	}

	public static TreeNode getTreeNodeItem(JTree tree, String text) {
		return getTreeNodeItem(tree, text, null);
	}

	public static TreeNode getTreeNodeItem(JTree tree, String text, List<TreeNode> searchContext) {
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		return getTreeNodeItem(tree, root, text, 0, null, searchContext);
	}

	/**
	 * Pre-order depth-first search that returns the first node in the context whose text contains
	 * the search text at the requested depth; level counts from 0 at the root, so the root's
	 * children are level 1.
	 */
	private static TreeNode getTreeNodeItem(JTree tree, TreeNode node, String text, int level, Integer requestLevel, List<TreeNode> searchContext) {
		String nodeText = getTreeNodeText(tree, node);
		if (
				isNodeInContext(searchContext, node)
						&& nodeText != null
						&& nodeText.contains(text)
						&& (requestLevel == null || level == requestLevel)
		) {
			return node;
		}
		if (node.getChildCount() > 0) {
			Enumeration children = node.children();
			// Incremented once before the loop, so every sibling is visited with the same depth.
			level++;
			while (children.hasMoreElements()) {
				TreeNode child = (TreeNode) children.nextElement();
				TreeNode childNode = getTreeNodeItem(tree, child, text, level, requestLevel, searchContext);
				if (childNode != null) {
					return childNode;
				}
			}
		}
		return null;
	}

	public static String getTreeNodeText(JTree tree, TreeNode node) {
		if (node instanceof DefaultMutableTreeNode) {
			Object userObject = ((DefaultMutableTreeNode) node).getUserObject();
			if (userObject != null) {
				// The node is handed to the tree's converter, as the renderer does, with row 0 and
				// no selection, expansion or focus.
				return tree.convertValueToText(node, false, false, node.isLeaf(), 0, false);
			}
		}
		return node.toString();
	}

	public static TreeNode findTreeNodeItem(JTree tree, Descriptor descriptor) {
		List<TreeNode> treeNodeItems = findTreeNodeItems(tree, descriptor);

		if (!treeNodeItems.isEmpty()) {
			return treeNodeItems.get(0);
		} else {
			return null;
		}
	}

	/**
	 * A PATH criterion narrows the search to that single node, and TEXT with LEVEL, then TEXT
	 * alone, filter within it; LEVEL without TEXT is ignored, and a descriptor with none of these
	 * yields an empty list.
	 */
	public static List<TreeNode> findTreeNodeItems(JTree tree, Descriptor descriptor) {
		List<TreeNode> empty = Collections.emptyList();
		List<TreeNode> searchContext = empty;
		// find by path
		String pathValue = descriptor.getCriteriaValue(CriteriaName.PATH);

		if (pathValue != null) {
			String[] pathValues = PathDescriptorMatcher.splitPath(pathValue);
			TreeNode nodeByPath = findNodeItemByPath(tree, pathValues);
			if (nodeByPath == null) {
				return empty;
			}
			// The starting context is empty, which admits every node, so this always yields the
			// path node itself.
			searchContext = isNodeInContext(searchContext, nodeByPath) ? Collections.singletonList(nodeByPath) : empty;
			if (searchContext.isEmpty()) {
				return empty;
			}
		}

		String textValue = descriptor.getCriteriaValue(CriteriaName.TEXT);
		String levelValue = descriptor.getCriteriaValue(CriteriaName.LEVEL);

		if (textValue != null && levelValue != null) {
			searchContext = getTreeNodeLevelItems(tree, textValue, levelValue, searchContext);
			if (searchContext.isEmpty()) {
				return empty;
			}
		}
		// Also runs after the level filter, over its result, so when both criteria are present it
		// returns the nodes the level step found.
		if (textValue != null) {
			searchContext = getTreeNodeItems(tree, textValue, searchContext);
			if (searchContext.isEmpty()) {
				return empty;
			}
		}

		return searchContext;
	}

	public static List<TreeNode> getTreeNodeItems(JTree tree, String text, List<TreeNode> searchContext) {
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		List<TreeNode> res = new ArrayList<TreeNode>();
		getTreeNodeItems(tree, root, text, 0, null, res, searchContext);
		return res;
	}

	public static List<TreeNode> getTreeNodeLevelItems(JTree tree, String text, String level, List<TreeNode> searchContext) {
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		Integer requestLevel = null;
		try {
			requestLevel = Integer.parseInt(level);
		} catch (NumberFormatException e) {

		}
		List<TreeNode> res = new ArrayList<TreeNode>();
		getTreeNodeItems(tree, root, text, 0, requestLevel, res, searchContext);
		return res;
	}

	/**
	 * Collects every matching node in pre-order into res rather than stopping at the first; the
	 * match test is the same as in getTreeNodeItem.
	 */
	private static void getTreeNodeItems(JTree tree, TreeNode node, String text, int level, Integer requestLevel, List<TreeNode> res, List<TreeNode> searchContext) {
		String nodeText = getTreeNodeText(tree, node);
		if (
				isNodeInContext(searchContext, node)
						&& nodeText != null
						&& nodeText.contains(text)
						&& (requestLevel == null || level == requestLevel)
		) {
			res.add(node);
		}
		if (node.getChildCount() > 0) {
			Enumeration children = node.children();
			level++;
			while (children.hasMoreElements()) {
				TreeNode child = (TreeNode) children.nextElement();
				getTreeNodeItems(tree, child, text, level, requestLevel, res, searchContext);
			}
		}
	}

	private static boolean isNodeInContext(List<TreeNode> searchContext, TreeNode node) {
		// Membership uses List.contains, so node equals decides; a null or empty context admits
		// every node.
		return searchContext == null || searchContext.isEmpty() || searchContext.contains(node);
	}
}
