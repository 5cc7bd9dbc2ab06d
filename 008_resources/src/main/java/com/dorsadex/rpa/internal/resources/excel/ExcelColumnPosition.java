package com.dorsadex.rpa.internal.resources.excel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * virtual cursor of work
 * return zero-index of column number
 */
public enum ExcelColumnPosition {
    /**
     * leftmost column
     */
    FIRST {
        @Override
        public int get(Sheet sheet) {
            return 0;
        }
    },
    /**
     * rightmost column
     */
    LAST {
        @Override
        public int get(Sheet sheet) {
            Row row = sheet.getRow(sheet.getActiveCell().getRow());
            // original last cell num has one-index format; a missing or empty row gives column 0
            return row != null && row.getLastCellNum() - 1 >= 0 ? row.getLastCellNum() - 1 : 0;
        }
    },
    /**
     * next column from our given position
     */
    NEXT {
        @Override
        public int get(Sheet sheet) {
            // No upper bound: a column past the data reads as empty cells.
            return sheet.getActiveCell().getColumn() + 1;
        }
    },
    /**
     * previous column from our given position
     */
    PREVIOUS {
        @Override
        public int get(Sheet sheet) {
            int col = sheet.getActiveCell().getColumn() - 1;
            // Clamped at 0, so PREVIOUS from column A stays on A.
            return col < 0 ? 0 : col;
        }
    },
    /**
     * current column of cursor position
     */
    CURRENT {
        @Override
        public int get(Sheet sheet) {
            return sheet.getActiveCell().getColumn();
        }
    };

    /**
     * Returns a zero-based column index.
     */
    public abstract int get(Sheet sheet);
}
