package com.dorsadex.rpa.internal.resources.excel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;

/**
 * virtual point of work
 * Example row(sheet) and column(sheet)
 * return position.
 */
public enum ExcelCellPosition {
    /**
     * The current position of cell pointer
     */
    CURRENT {
        @Override
        public int column(Sheet sheet) {
            // Expects a sheet from Excel.getSheet(), which makes sure an active cell is set.
            return sheet.getActiveCell().getColumn();
        }

        @Override
        public int row(Sheet sheet) {
            return sheet.getActiveCell().getRow();
        }
    },
    /**
     * Beginning of file (first cell of all)
     */
    START_OF_DOCUMENT {
        @Override
        public int column(Sheet sheet) {
            return 0;
        }

        @Override
        public int row(Sheet sheet) {
            return 0;
        }
    },
    /**
     * Beginning of the column, in which cell pointer lies
     */
    START_OF_COLUMN {
        @Override
        public int column(Sheet sheet) {
            return sheet.getActiveCell().getColumn();
        }

        @Override
        public int row(Sheet sheet) {
            return 0;
        }
    },
    /**
     * Beginning of the row, in which cell pointer lies
     */
    START_OF_ROW {
        @Override
        public int column(Sheet sheet) {
            return 0;
        }

        @Override
        public int row(Sheet sheet) {
            return sheet.getActiveCell().getRow();
        }
    },
    /**
     * End of the column, in which cell pointer lies
     */
    END_OF_COLUMN {
        @Override
        public int column(Sheet sheet) {
            return sheet.getActiveCell().getColumn();
        }

        @Override
        public int row(Sheet sheet) {
            // getLastRowNum is the zero-based index of the last row, so it is used directly.
            return sheet.getLastRowNum();
        }
    },
    /**
     * End of the row, in which cell pointer lies
     */
    END_OF_ROW {
        @Override
        public int column(Sheet sheet) {
            Row row = sheet.getRow(sheet.getActiveCell().getRow());
            // getLastCellNum is one past the last cell and -1 for an empty row. A missing or empty
            // row falls back to column 0.
            return row != null && row.getLastCellNum() - 1 >= 0 ? row.getLastCellNum() - 1 : 0;
        }

        @Override
        public int row(Sheet sheet) {
            return sheet.getActiveCell().getRow();
        }
    },
    /**
     * One cell up from our given position
     */
    CELL_ABOVE {
        @Override
        public int column(Sheet sheet) {
            return sheet.getActiveCell().getColumn();
        }

        @Override
        public int row(Sheet sheet) {
            // Clamped at 0, so moving up from the first row stays on it.
            int row = sheet.getActiveCell().getRow() - 1;
            return row < 0 ? 0 : row;
        }
    },
    /**
     * One cell down from our given position
     */
    CELL_BELOW {
        @Override
        public int column(Sheet sheet) {
            return sheet.getActiveCell().getColumn();
        }

        @Override
        public int row(Sheet sheet) {
            // No upper bound: the row below may not exist yet and then reads as "".
            return sheet.getActiveCell().getRow() + 1;
        }
    },
    /**
     * One cell to the left from our given position
     */
    CELL_TO_THE_LEFT {
        @Override
        public int column(Sheet sheet) {
            // Clamped at 0, so moving left from column A stays on A.
            int col = sheet.getActiveCell().getColumn() - 1;
            return col < 0 ? 0 : col;
        }

        @Override
        public int row(Sheet sheet) {
            return sheet.getActiveCell().getRow();
        }
    },
    /**
     * One cell to the right from our given position
     */
    CELL_TO_THE_RIGHT {
        @Override
        public int column(Sheet sheet) {
            // No upper bound: the column to the right may hold no cell and then reads as "".
            return sheet.getActiveCell().getColumn() + 1;
        }

        @Override
        public int row(Sheet sheet) {
            return sheet.getActiveCell().getRow();
        }
    };

    /**
     * @param sheet of point
     * @return value of column
     */
    public abstract int column(Sheet sheet);

    /**
     * @param sheet of point
     * @return value of row
     */
    public abstract int row(Sheet sheet);

    /**
     * @param sheet of point
     * @return coordinate like A1, B12, AF19 and so on
     */
    public String coordinate(Sheet sheet) {
        // Converts zero-based indexes to A1 text, e.g. column 1 and row 4 give "B5".
        return CellReference.convertNumToColString(column(sheet)) + (row(sheet) + 1);
    }

}
