/*
 * Immutable row and column pair naming one table cell; contains tests whether a position is
 * exactly this cell.
 */
package com.dorsadex.rpa.jvmagentlegacy.search;

public class CellInfo {
    final int rowNum;
    final int columnNum;

    public CellInfo(int rowNum, int columnNum) {
        // Zero passes despite the message; only negative values throw, e.g. (0, 3) is accepted and
        // (-1, 3) is not.
        if (rowNum < 0 || columnNum < 0) {
            throw new IllegalStateException("Row and column should have positive values. rowNum = " + rowNum + ", columnNum = " + columnNum);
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
