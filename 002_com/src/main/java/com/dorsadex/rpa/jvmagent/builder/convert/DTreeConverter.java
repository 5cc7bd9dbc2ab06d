/*
 * Finds the DTree node matching a meta id and builds its DTO. The DTree's own DTO is built first,
 * with the false flag, to act as its parent. It returns null when no node matches, which sends
 * AggregateComponentBuilder to its fallback.
 */
package com.dorsadex.rpa.jvmagent.builder.convert;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.rpa.jvmagent.builder.ComponentDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.builder.DTreeNodeDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.search.ControlDTreeSearcher;
import com.dorsadex.rpa.jvmagent.util.EwtUtils;

import java.awt.Component;

class DTreeConverter implements ComponentConverter<Component> {

	@Override
	public boolean canConvert(Component component) {
		return EwtUtils.isDTree(component);
	}

	@Override
	public ComponentDTO convert(Component dTree, String metaId) {
		Object treeNode = ControlDTreeSearcher.findDTreeNodeItemByMeta(dTree, metaId);
		if (treeNode != null) {
			ComponentDTO dTreeDto = new ComponentDTOAwtBuilder(dTree, false).build();
			return new DTreeNodeDTOAwtBuilder(dTree, dTreeDto, treeNode).build();
		}
		return null;
	}

}
