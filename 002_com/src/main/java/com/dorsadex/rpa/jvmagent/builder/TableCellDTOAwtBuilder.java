package com.dorsadex.rpa.jvmagent.builder;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.DimensionDTO;
import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.mfw.model.dto.TableCellDTO;
import com.dorsadex.rpa.jvmagent.data.JTableReader;
import com.dorsadex.rpa.jvmagent.meta.JTableCellMetaIdGenerator;
import com.dorsadex.rpa.jvmagent.search.CellInfo;
import com.dorsadex.rpa.jvmagent.search.ControlTableSearcher;
import com.dorsadex.rpa.jvmagent.util.Assert;

import java.awt.Rectangle;

import javax.swing.JTable;

/**
 * Builds {@link TableCellDTO} object from {@link JTable} and {@link CellInfo} objects.
 *
 * <p>Should be created and used according to the builder design pattern. First,
 * {@link #TableCellDTOAwtBuilder(JTable, ComponentDTO, CellInfo)} constructor should be
 * called to provide mandatory parameters. Then, {@link #build()} can be called
 * to obtain created {@link TableCellDTO} object.</p>
 */
public final class TableCellDTOAwtBuilder {

    private final JTable table;
    private final ComponentDTO tableDto;
    private final CellInfo cellInfo;

    private final JTableReader tableReader;
    private final Rectangle cellRect;

    /**
     * Creates a new TableCellDTO builder.
     *
     * @param table    a table of the cell.
     * @param tableDto a table component dto.
     * @param cellInfo a cell info.
     */
    public TableCellDTOAwtBuilder(final JTable table, final ComponentDTO tableDto, final CellInfo cellInfo) {
        this.table = Assert.notNull(table);
        this.tableDto = Assert.notNull(tableDto);
        this.cellInfo = Assert.notNull(cellInfo);

        this.tableReader = new JTableReader(table);
        // The cell rectangle is read once, with spacing included. If it cannot be read, an empty
        // Rectangle is used, so the cell reports size 0x0 at 0,0.
        this.cellRect = tableReader.getCellRect(rowNum(), columnNum(), true).orElse(new Rectangle());
    }

    /**
     * Builds a TableCellDTO object, filling it with the values obtained from the cell parent table.
     *
     * @return TableCellDTO object.
     * @see #TableCellDTOAwtBuilder(JTable, ComponentDTO, CellInfo)
     */
    public TableCellDTO build() {
        final TableCellDTO tableCell = new TableCellDTO();

        tableCell.setMetaId(metaId());
        tableCell.setRowNum(rowNum());
        tableCell.setColumnNum(columnNum());
        tableCell.setText(text());
        tableCell.setSize(size());
        tableCell.setLocation(location());
        tableCell.setLocationOnScreen(locationOnScreen());
        tableCell.setSelected(selected());

        // The identity and state fields are copied from the table's DTO, so every cell of a table
        // shares them.
        tableCell.setName(tableDto.getName());
        tableCell.setTitle(tableDto.getTitle());
        tableCell.setClassName(tableDto.getClassName());
        tableCell.setFullClassName(tableDto.getFullClassName());
        tableCell.setVisible(tableDto.isVisible());
        tableCell.setTooltip(tableDto.getTooltip());
        tableCell.setInstance(tableDto.getInstance());
        tableCell.setEnabled(tableDto.isEnabled());

        return tableCell;
    }

    private String metaId() {
        return new JTableCellMetaIdGenerator(table, rowNum(), columnNum()).generate();
    }

    private int rowNum() {
        return cellInfo.getRowNum();
    }

    private int columnNum() {
        return cellInfo.getColumnNum();
    }

    private String text() {
        // The value is null when it cannot be read, and that null goes straight to getObjectText.
        final Object value = tableReader.getValueAt(rowNum(), columnNum()).orElseNull();
        return ControlTableSearcher.getObjectText(value);
    }

    private DimensionDTO size() {
        final int width = (int) cellRect.getWidth();
        final int height = (int) cellRect.getHeight();
        // If either side is negative, the whole size falls back to 0x0 rather than clamping only
        // the one side.
        if (width >= 0 && height >= 0) {
            return new DimensionDTO(width, height);
        }
        return new DimensionDTO(0, 0);
    }

    private PointDTO location() {
        return new PointDTO(cellRect.x, cellRect.y);
    }

    private PointDTO locationOnScreen() {
        // The screen point is the table's screen origin plus the cell offset. For example, a table
        // at (10,20) and a cell at (0,32) give (10,52). A hidden table yields the MIN_VALUE pair.
        if (tableDto.isVisible()) {
            final PointDTO tableLocation = tableDto.getLocationOnScreen();
            return new PointDTO(
                    tableLocation.getX() + cellRect.x,
                    tableLocation.getY() + cellRect.y);
        }
        return new PointDTO(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private boolean selected() {
        // A selection state that cannot be read counts as not selected.
        return tableReader.isCellSelected(rowNum(), columnNum()).orElse(false);
    }

}
