/*
 * Unchecked error raised when a requested sheet name is not in the workbook.
 */
package com.dorsadex.rpa.internal.resources.excel;

/**
 * Unchecked, so switchSheet(String) needs no throws clause.
 */
public class ExcelNoSuchSheetNameException extends RuntimeException {
    public ExcelNoSuchSheetNameException(String message) {
        super(message);
    }
}
