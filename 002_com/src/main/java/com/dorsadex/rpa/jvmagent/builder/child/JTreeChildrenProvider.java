/*
 * Provides the children of a JTree as one DTO for its root node, parented to the tree's DTO. The
 * root is read through JTreeReader. It is used only when it is a TreeNode, so a model whose root
 * is some other object, or has no root, yields no children.
 */
package com.dorsadex.rpa.jvmagent.builder.child;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.ContainerDTO;
import com.dorsadex.mfw.model.dto.TreeNodeDTO;
import com.dorsadex.rpa.jvmagent.builder.TreeNodeDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.data.JTreeReader;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

final class JTreeChildrenProvider implements ChildrenProvider {
	private final JTree tree;
	private final JTreeReader treeReader;
	private final ComponentDTO treeDto;

	JTreeChildrenProvider(JTree tree, ComponentDTO treeDto) {
		this.tree = tree;
		this.treeReader = new JTreeReader(tree);
		this.treeDto = treeDto;
	}

	@Override
	public ContainerDTO[] children() {
		Object root = treeReader.getRoot().orElseNull();
		// The instanceof test covers both a null root and a root that is not a TreeNode.
		if (root instanceof TreeNode) {
			TreeNode treeRoot = (TreeNode) root;
			TreeNodeDTO treeNode = new TreeNodeDTOAwtBuilder(tree, treeDto, treeRoot).build();
			return new ContainerDTO[]{treeNode};
		}
		return ContainerDTO.EMPTY_CONTAINERS_ARRAY;
	}

}
