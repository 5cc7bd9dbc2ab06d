package com.dorsadex.mfw.modellegacy.dto;

/**
 * JTable cell description built by the legacy descriptor search.
 */
public class TableCellDTO extends ComponentDTO {

    private ComponentDTO parentTable;
    private int rowNum;
    private int columnNum;

    public void setParentTable(ComponentDTO parentTable) {
        this.parentTable = parentTable;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public void setColumnNum(int columnNum) {
        this.columnNum = columnNum;
    }
}
