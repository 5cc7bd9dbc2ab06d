/*
 * Unchecked error for a workbook file in neither Excel format.
 */
package com.dorsadex.rpa.internal.resources.excel;

/**
 * Thrown when a file is neither an xlsx nor an xls workbook.
 */
public class ExcelFormatException extends RuntimeException {
    public ExcelFormatException(String message) {
        super(message);
    }
}
