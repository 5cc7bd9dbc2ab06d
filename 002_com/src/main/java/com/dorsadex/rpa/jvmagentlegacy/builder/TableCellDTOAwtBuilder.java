/*
 * Builds a TableCellDTO for one JTable cell named by a CellInfo holding model row and column
 * indices. build first gathers the cell data and then calls the inherited build, which fills the
 * table-level fields. It then overwrites the meta id and text with cell-specific values. Child
 * extraction is off, because the constructor passes false to the base builder.
 */
package com.dorsadex.rpa.jvmagentlegacy.builder;

import com.dorsadex.mfw.modellegacy.dto.ComponentDTO;
import com.dorsadex.mfw.modellegacy.dto.TableCellDTO;
import com.dorsadex.rpa.jvmagent.meta.JTableCellMetaIdGenerator;
import com.dorsadex.rpa.jvmagentlegacy.search.CellInfo;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTableSearcher;
import com.dorsadex.rpa.jvmagentlegacy.util.Assert;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The class for building {@link TableCellDTO} instance from {@link java.awt.Component} as AWT-wrapper.
 * {@link #build()} should be invoked - this is the starting point of building.
 */
public class TableCellDTOAwtBuilder extends ComponentDTOAwtBuilder {
    private final JTable table;
    private final CellInfo cellInfo;

    private String cellMetaId;

    private int rowNum;
    private int columnNum;
    private String text;
    private ComponentDTO parentTable;

    public TableCellDTOAwtBuilder(JTable table, CellInfo cellInfo) {
        super(table, false);
        this.table = Assert.notNull(table);
        this.cellInfo = Assert.notNull(cellInfo);
    }

    private void readTableData() {
        // The parent table is built without children, so building a cell does not recurse into
        // every cell of the table again.
        parentTable = new ComponentDTOAwtBuilder(table, false).build();
        TableModel model = table.getModel();
        columnNum = cellInfo.getColumnNum();
        rowNum = cellInfo.getRowNum();
        // A null value leaves text null.
        Object value = model.getValueAt(rowNum, columnNum);
        if (value != null) {
            text = ControlTableSearcher.getObjectText(value);
        }
        // isCellSelected expects view indices while CellInfo holds model indices. In a sorted
        // table, model row 5 may be shown at view row 0.
        setSelected(table.isCellSelected(table.convertRowIndexToView(rowNum),
                table.convertColumnIndexToView(columnNum)));
        cellMetaId = new JTableCellMetaIdGenerator(table, rowNum, columnNum).generate();
    }

    /**
     * Builds and returns {@link TableCellDTO} instance from internal {@linkplain java.awt.Component}.
     *
     * @return the instance of {@link TableCellDTO}
     */
    @Override
    public TableCellDTO build() {
        readTableData();
        // The inherited build writes the selected flag set above into the DTO. That flag survives
        // because the base class resets it only for buttons.
        TableCellDTO tableCell = (TableCellDTO) super.build();
        // This replaces the component-level meta id set by the inherited build.
        tableCell.setMetaId(cellMetaId);
        tableCell.setParentTable(parentTable);
        tableCell.setRowNum(rowNum);
        tableCell.setColumnNum(columnNum);
        tableCell.setText(text);
        return tableCell;
    }

    @Override
    protected ComponentDTO createComponent() {
        return new TableCellDTO();
    }
}
