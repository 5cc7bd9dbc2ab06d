/*
 * Immutable row and column pair for one table cell, built by ControlTableSearcher after a cell
 * meta id has been checked against the table's size.
 */
package com.dorsadex.rpa.jvmagent.search;

public class CellInfo {
    final int rowNum;
    final int columnNum;

    public CellInfo(int rowNum, int columnNum) {
        // Zero passes this check, so the first row or column is valid; only a negative index
        // throws.
        if (rowNum < 0 || columnNum < 0) {
            throw new IllegalStateException("Row and column should have positive values. rowNum = " +
                rowNum + ", columnNum = " + columnNum);
        }
        this.rowNum = rowNum;
        this.columnNum = columnNum;
    }

    public int getRowNum() {
        return rowNum;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public boolean contains(int row, int column) {
        return row == rowNum && column == columnNum;
    }
}
