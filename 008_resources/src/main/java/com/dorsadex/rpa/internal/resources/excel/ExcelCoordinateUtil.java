package com.dorsadex.rpa.internal.resources.excel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class ExcelCoordinateUtil {

    public static final String DEFAULT_TOP_LEFT_CELL = "A1";

    private ExcelCoordinateUtil() {
    }

    /**
     * @param sheet sheet to inspect
     * @return the top-left non-empty cell, or the top-left cell if all rows and cells are empty
     */
    public static String getFirstNonEmptyTopLeftCell(Sheet sheet) {
        // A first row number of -1 means the sheet has no rows.
        if (sheet.getFirstRowNum() == -1) {
            return getTopLeftCell();
        }
        int firstColumnNum = Integer.MAX_VALUE;
        for (Row row : sheet) {
            // The smallest first-cell index over all rows gives the leftmost column.
            if (row.getFirstCellNum() >= 0) {
                firstColumnNum = Math.min(firstColumnNum, row.getFirstCellNum());
            }
        }
        if (firstColumnNum == Integer.MAX_VALUE) {
            return getTopLeftCell();
        }
        // Combines the leftmost column with the first row, made one-based, e.g. column 2 and row
        // index 3 give C4.
        return CellReference.convertNumToColString(firstColumnNum) + (sheet.getFirstRowNum() + 1);
    }

    /**
     * @param sheet sheet to inspect
     * @return the bottom-right non-empty, or the top-left cell if all rows and cells are empty
     */
    public static String getLastNonEmptyBottomRightCell(Sheet sheet) {
        if (sheet.getLastRowNum() == -1) {
            return getTopLeftCell();
        }
        int lastColumnNum = 0;
        for (Row row : sheet) {
            // getLastCellNum is one past the last cell. The maximum over rows gives the rightmost
            // column, e.g. rows ending at C and E give E.
            lastColumnNum = Math.max(lastColumnNum, row.getLastCellNum() - 1);
        }
        return CellReference.convertNumToColString(lastColumnNum) + (sheet.getLastRowNum() + 1);
    }

    /**
     * @return the top-left cell: A1
     */
    public static String getTopLeftCell() {
        return DEFAULT_TOP_LEFT_CELL;
    }

}
