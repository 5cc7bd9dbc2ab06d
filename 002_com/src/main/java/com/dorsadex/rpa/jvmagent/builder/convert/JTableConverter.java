/*
 * Finds the JTable cell matching a meta id and builds its DTO. The table's own DTO is built first,
 * with the false flag, to act as its parent. It returns null when no cell matches, which sends
 * AggregateComponentBuilder to its fallback build.
 */
package com.dorsadex.rpa.jvmagent.builder.convert;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.rpa.jvmagent.builder.ComponentDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.builder.TableCellDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.search.CellInfo;
import com.dorsadex.rpa.jvmagent.search.ControlTableSearcher;

import java.awt.Component;

import javax.swing.JTable;

class JTableConverter implements ComponentConverter<JTable> {

	@Override
	public boolean canConvert(Component component) {
		return component instanceof JTable;
	}

	@Override
	public ComponentDTO convert(JTable table, String metaId) {
		CellInfo cell = ControlTableSearcher.findTableCellByMeta(table, metaId);
		if (cell != null) {
			ComponentDTO tableDto = new ComponentDTOAwtBuilder(table, false).build();
			return new TableCellDTOAwtBuilder(table, tableDto, cell).build();
		}
		return null;
	}

}
