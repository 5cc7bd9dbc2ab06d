/*
 * Parses a cell reference such as "B12" into its column letters and one-based row number, and
 * gives the zero-based indexes used for sheet access. Input that doesn't parse raises
 * ExcelCoordinateException.
 */
package com.dorsadex.rpa.internal.resources.excel;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.poi.ss.util.CellReference;

public class ExcelCoordinate {
    private static final Pattern PATTERN = Pattern.compile("([a-zA-Z]+)([0-9]+)");
    private final String columnLetters;
    private final int rowNumber;

    public ExcelCoordinate(String coordinates) {
        Objects.requireNonNull(coordinates);
        Matcher matcher = PATTERN.matcher(coordinates);
        // find() takes the first run of letters directly followed by digits, so text around it is
        // ignored; "B12" yields letters "B" and row 12.
        if (matcher.find()) {
            columnLetters = matcher.group(1);
            try {
                // A digit run beyond int range, such as eleven digits, fails here and is rethrown
                // as a coordinate exception.
                rowNumber = Integer.parseInt(matcher.group(2));
            } catch (NumberFormatException e) {
                throw new ExcelCoordinateException(e.getMessage(), e);
            }
        } else {
            throw new ExcelCoordinateException("Incorrect coordinates");
        }

    }

    public String getColumnLetters() {
        return columnLetters;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public int getColumnIndex() {
        return CellReference.convertColStringToIndex(columnLetters);
    }

    /**
     * Row number 12 gives row index 11.
     */
    public int getRowIndex() {
        return rowNumber - 1;
    }

    public String getCoordinate() {
        return columnLetters + rowNumber;
    }

    @Override
    public boolean equals(Object o) {
        // Reflection compares both fields and the letters keep their case, so "a1" does not equal
        // "A1".
        return EqualsBuilder.reflectionEquals(this, o);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return columnLetters + rowNumber;
    }
}
