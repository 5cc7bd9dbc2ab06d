/*
 * Builds a range from two A1 corners by taking the smaller and the larger column and row of the
 * two, then rebuilding each corner as an A1 string. "C2" and "A5" give A2 as top-left and C5 as
 * bottom-right, and equal corners give a one-cell range.
 */
package com.dorsadex.rpa.internal.resources.excel;

import org.apache.poi.ss.util.CellReference;

/**
 * Two A1-style corners of a range. The normalized corners are top-left and bottom-right, whatever
 * the order the corners were given in.
 */
public class ExcelRangeCoordinate {
    private final ExcelCoordinate normalizeFrom;
    private final ExcelCoordinate normalizeTo;

    public ExcelRangeCoordinate(String from, String to) {
        ExcelCoordinate fromCoordinate = new ExcelCoordinate(from);
        ExcelCoordinate toCoordinate = new ExcelCoordinate(to);
        normalizeFrom = corner(Math.min(fromCoordinate.getColumnIndex(), toCoordinate.getColumnIndex()),
                Math.min(fromCoordinate.getRowNumber(), toCoordinate.getRowNumber()));
        normalizeTo = corner(Math.max(fromCoordinate.getColumnIndex(), toCoordinate.getColumnIndex()),
                Math.max(fromCoordinate.getRowNumber(), toCoordinate.getRowNumber()));
    }

    /**
     * The column index goes through POI's convertNumToColString, where 0 is A and 2 is C; the row
     * number is appended unchanged.
     */
    private static ExcelCoordinate corner(int columnIndex, int rowNumber) {
        return new ExcelCoordinate(CellReference.convertNumToColString(columnIndex) + rowNumber);
    }

    /**
     * @return the top-left corner
     */
    public ExcelCoordinate getNormalizeFrom() {
        return normalizeFrom;
    }

    /**
     * @return the bottom-right corner
     */
    public ExcelCoordinate getNormalizeTo() {
        return normalizeTo;
    }
}
