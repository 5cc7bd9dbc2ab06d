/*
 * Turns a named row position into a zero-based row index of a POI sheet. FIRST and LAST read the
 * sheet's bounds. NEXT, PREVIOUS and CURRENT read the sheet's active cell, so the cursor is
 * whatever active cell was last set on that sheet. With the active cell on row 4, NEXT gives 5,
 * PREVIOUS 3 and CURRENT 4.
 */
package com.dorsadex.rpa.internal.resources.excel;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * virtual cursor of work
 * return zero-index of row number
 */
public enum ExcelRowPosition {
    /**
     * topmost row
     */
    FIRST {
        @Override
        public int get(Sheet sheet) {
            return 0;
        }
    },
    /**
     * bottommost row
     */
    LAST {
        @Override
        public int get(Sheet sheet) {
            // getLastRowNum is zero-based, so a sheet with data on rows 0 to 9 gives 9.
            return sheet.getLastRowNum();
        }
    },
    /**
     * next row from our given position
     */
    NEXT {
        @Override
        public int get(Sheet sheet) {
            // No upper bound: a row past the data reads as empty.
            return sheet.getActiveCell().getRow() + 1;
        }
    },
    /**
     * previous row from our given position
     */
    PREVIOUS {
        @Override
        public int get(Sheet sheet) {
            int row = sheet.getActiveCell().getRow() - 1;
            // Clamped at 0, so PREVIOUS from the first row stays on it.
            return row < 0 ? 0 : row;
        }
    },
    /**
     * current row of cursor position
     */
    CURRENT {
        @Override
        public int get(Sheet sheet) {
            return sheet.getActiveCell().getRow();
        }
    };

    /**
     * Returns a zero-based row index.
     */
    public abstract int get(Sheet sheet);
}
