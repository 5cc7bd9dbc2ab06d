/*
 * Finds the JTree node matching a meta id and builds its DTO. The tree's own DTO is built first,
 * with the false flag, to act as its parent. It returns null when no node matches, which sends
 * AggregateComponentBuilder to its fallback.
 */
package com.dorsadex.rpa.jvmagent.builder.convert;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.rpa.jvmagent.builder.ComponentDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.builder.TreeNodeDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.search.ControlTreeSearcher;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

class JTreeConverter implements ComponentConverter<JTree> {

	@Override
	public boolean canConvert(Component component) {
		return component instanceof JTree;
	}

	@Override
	public ComponentDTO convert(JTree tree, String metaId) {
		TreeNode treeNode = ControlTreeSearcher.findTreeNodeItemByMeta(tree, metaId);
		if (treeNode != null) {
			ComponentDTO treeDto = new ComponentDTOAwtBuilder(tree, false).build();
			return new TreeNodeDTOAwtBuilder(tree, treeDto, treeNode).build();
		}
		return null;
	}

}
