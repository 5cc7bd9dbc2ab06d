package com.dorsadex.mfw.model.dto;

/**
 * Snapshot of one JTable cell.
 */
public class TableCellDTO extends ComponentDTO {

    private static final long serialVersionUID = 1L;

    private int rowNum;
    private int columnNum;

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public void setColumnNum(int columnNum) {
        this.columnNum = columnNum;
    }
}
