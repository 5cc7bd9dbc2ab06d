/*
 * Builds a TreeNodeDTO for one node of a Swing JTree and, when asked, for its whole subtree. build
 * first calls readTreeData to copy the node's text, leaf and child flags, level, selection state
 * and meta id into fields. It then casts the superclass result to TreeNodeDTO, which
 * createComponent supplies, and copies those fields onto it. For children it runs a new builder
 * per child node, always with children included and with the freshly built DTO as parent. So one
 * call on a root node walks the entire subtree depth first.
 */
package com.dorsadex.rpa.jvmagentlegacy.builder;

import com.dorsadex.mfw.modellegacy.dto.ComponentDTO;
import com.dorsadex.mfw.modellegacy.dto.TreeNodeDTO;
import com.dorsadex.rpa.jvmagent.meta.JTreeNodeMetaIdGenerator;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTreeSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.TreeNodeInfo;
import com.dorsadex.rpa.jvmagentlegacy.util.Assert;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class TreeNodeDTOAwtBuilder extends ComponentDTOAwtBuilder {

  private final JTree tree;
  private final TreeNode node;
  private final TreeNodeDTO parentNode;
  /**
   * When false, the children array is left empty, but childCount still reports the node's real
   * number of children.
   */
  private final boolean includeChildren;
  // DATA FROM COMPONENT
  private String nodeMetaId;
  private ComponentDTO parentTree;
  private boolean leaf;
  private boolean allowsChildren;
  private int childCount;
  private String text;
  private int level;

  /**
   * tree and node must be non-null; parentNode may be null, as it is for the node a build starts
   * from.
   */
  public TreeNodeDTOAwtBuilder(JTree tree, TreeNode node, TreeNodeDTO parentNode, boolean includeChildren) {
    super(tree, false);
    this.tree = Assert.notNull(tree);
    this.node = Assert.notNull(node);
    this.parentNode = parentNode;
    this.includeChildren = includeChildren;
  }

  public TreeNodeDTOAwtBuilder(JTree tree, TreeNode node, boolean includeChildren) {
    this(tree, node, null, includeChildren);
  }

  public TreeNodeDTOAwtBuilder(JTree tree, TreeNode node) {
    this(tree, node, null, true);
  }

  /**
   * Walks this node's children in enumeration order and builds each with a fresh builder that also
   * includes its own children, so recursion goes as deep as the subtree. The given DTO becomes
   * each child's parent link. A null enumeration or a node with no children yields an empty array.
   */
  private TreeNodeDTO[] getNodeChildren(TreeNodeDTO parentNode) {
    List<TreeNodeDTO> childrenList = new ArrayList<>();
    Enumeration children = this.node.children();
    if (children != null) {
      while (children.hasMoreElements()) {
        TreeNode childNode = (TreeNode) children.nextElement();
        TreeNodeDTO childNodeDTO = new TreeNodeDTOAwtBuilder(tree, childNode, parentNode, true).build();
        childrenList.add(childNodeDTO);
      }
    }

    // An empty result is returned directly; otherwise toArray fills this pre-sized array.
    TreeNodeDTO[] result = new TreeNodeDTO[childrenList.size()];
    if (result.length == 0) {
      return result;
    }
    return childrenList.toArray(result);
  }

  /**
   * Runs before super.build in build, so the selected flag set here on the builder is already in
   * place when the base DTO is produced.
   */
  private void readTreeData() {
    // The owning tree's DTO is built again for every node, including each node visited in a
    // recursive build.
    this.parentTree = new ComponentDTOAwtBuilder(tree, false).build();
    this.text = ControlTreeSearcher.getTreeNodeText(this.tree, this.node);
    this.leaf = this.node.isLeaf();
    this.allowsChildren = this.node.getAllowsChildren();
    this.childCount = this.node.getChildCount();
    // Only DefaultMutableTreeNode reports a depth, so a root gives 0 and its child 1; any other
    // TreeNode type gets -1.
    if (this.node instanceof DefaultMutableTreeNode) {
      this.level = ((DefaultMutableTreeNode) this.node).getLevel();
    } else {
      this.level = -1;
    }
    // reading selected
    TreeNodeInfo treeNode = ControlTreeSearcher.convertNodeToInfo(this.tree, this.node);
    // Selection is found by turning the node into path info and asking the JTree whether that full
    // path is selected.
    this.setSelected(tree.isPathSelected(TreeNodeInfo.getFullPath(this.tree, treeNode)));
    // meta id
    this.nodeMetaId = new JTreeNodeMetaIdGenerator(this.tree, this.node).generate();
  }

  @Override
  public TreeNodeDTO build() {
    this.readTreeData();
    TreeNodeDTO treeNode = (TreeNodeDTO) super.build();
    treeNode.setMetaId(this.nodeMetaId);
    treeNode.setParentTree(this.parentTree);
    treeNode.setParentNode(this.parentNode);
    treeNode.setLeaf(this.leaf);
    treeNode.setAllowsChildren(this.allowsChildren);
    treeNode.setText(this.text);
    treeNode.setLevel(this.level);
    // children
    TreeNodeDTO[] children = this.includeChildren ? this.getNodeChildren(treeNode) : new TreeNodeDTO[0];
    treeNode.setChildren(children);
    // Taken from the node, not from the children array, so it stays correct when includeChildren
    // is false.
    treeNode.setChildCount(this.childCount);
    return treeNode;
  }

  @Override
  protected ComponentDTO createComponent() {
    return new TreeNodeDTO();
  }

}
