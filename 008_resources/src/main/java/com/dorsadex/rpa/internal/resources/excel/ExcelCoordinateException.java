/*
 * Unchecked error for cell references that don't parse or whose row number is beyond int range.
 */
package com.dorsadex.rpa.internal.resources.excel;

public class ExcelCoordinateException extends RuntimeException {
    public ExcelCoordinateException(String message) {
        super(message);
    }

    public ExcelCoordinateException(String message, Throwable cause) {
        super(message, cause);
    }
}
