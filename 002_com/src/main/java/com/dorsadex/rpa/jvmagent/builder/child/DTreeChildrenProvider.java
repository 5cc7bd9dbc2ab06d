/*
 * Provides the children of a DTree component. The root is read through DTreeReader, and if one
 * exists it is wrapped into a single tree-node DTO whose parent is the DTree's DTO. Any non-null
 * root object is accepted, with no type check.
 */
package com.dorsadex.rpa.jvmagent.builder.child;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.ContainerDTO;
import com.dorsadex.mfw.model.dto.TreeNodeDTO;
import com.dorsadex.rpa.jvmagent.builder.DTreeNodeDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.data.DTreeReader;

import java.awt.Component;

final class DTreeChildrenProvider implements ChildrenProvider {
	private final Component dTree;
	private final ComponentDTO dTreeDto;

	DTreeChildrenProvider(Component dTree, ComponentDTO dTreeDto) {
		this.dTree = dTree;
		this.dTreeDto = dTreeDto;
	}

	@Override
	public ContainerDTO[] children() {
		// When the reader reports no root, orElseNull gives null and the empty array is returned
		// below.
		Object root = new DTreeReader(dTree).getRoot().orElseNull();
		if (root != null) {
			TreeNodeDTO treeNode = new DTreeNodeDTOAwtBuilder(dTree, dTreeDto, root).build();
			return new ContainerDTO[]{treeNode};
		}
		return ContainerDTO.EMPTY_CONTAINERS_ARRAY;
	}

}
