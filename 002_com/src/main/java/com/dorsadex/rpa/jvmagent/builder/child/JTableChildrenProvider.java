/*
 * Builds one DTO per readable cell of a JTable, parented to the table's DTO. The cells are found
 * by probing getValueAt row by row, so only coordinates that answer without an out-of-bounds error
 * are kept. A missing model yields no children.
 */
package com.dorsadex.rpa.jvmagent.builder.child;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.ContainerDTO;
import com.dorsadex.rpa.jvmagent.builder.TableCellDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.data.JTableReader;
import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.search.CellInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

final class JTableChildrenProvider implements ChildrenProvider {
	private static final Logger logger = LoggerFactory.getLogger();

	private final JTable table;
	private final ComponentDTO tableDto;

	JTableChildrenProvider(JTable table, ComponentDTO tableDto) {
		this.table = table;
		this.tableDto = tableDto;
	}

	@Override
	public ContainerDTO[] children() {
		// The result follows the scan order: row-major, left to right.
		List<CellInfo> cells = retrieveCellsInfo();
		ContainerDTO[] children = new ContainerDTO[cells.size()];
		for (int i = 0; i < cells.size(); i++) {
			CellInfo cellInfo = cells.get(i);
			children[i] = new TableCellDTOAwtBuilder(table, tableDto, cellInfo).build();
		}
		return children;
	}

	private List<CellInfo> retrieveCellsInfo() {
		// The model is read only as a presence check; the row and column counts come from the
		// table itself.
		TableModel model = new JTableReader(table).getModel().orElseNull();
		if (model == null) {
			return Collections.emptyList();
		}

		List<CellInfo> cellsInfo = new ArrayList<>();
		int rowCount = table.getRowCount();
		int columnCount = table.getColumnCount();

		logger.debug("Creating table with row count {} and column count {}", rowCount, columnCount);

		// cleared once a row has no first cell; the remaining rows are skipped
		boolean continueScan = true;
		// The inner loop can end a row early on its own. An out-of-bounds error at column 0 also
		// clears continueScan, which stops the outer loop.
		for (int i = 0; i < rowCount && continueScan; i++) {
			for (int j = 0; j < columnCount; j++) {
				try {
					// The value is discarded; the call only tests that the cell can be reached.
					table.getValueAt(i, j);
					cellsInfo.add(new CellInfo(i, j));
				} catch (ArrayIndexOutOfBoundsException e) {
					if (j == 0) {
						continueScan = false;
						logger.debug("No first cell found for row {}", i);
						break;
					}
					logger.debug("No cell found for row {} column {}", i, j);
					break;
				} catch (Exception e1) {
					logger.debug("Unexpected exception on cells info generation: {}", e1.getMessage());
				}
			}
		}

		return cellsInfo;
	}
}
