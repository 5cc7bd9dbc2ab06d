/*
 * Unchecked error for the OCR client; the two-argument form keeps the underlying cause, such as a
 * JAXB exception.
 */
package com.dorsadex.rpa.internal.resources.ocr.impl;

/**
 * Failure of an OCR task or of converting OCR data: a failed or missing task, a timeout, or a
 * JAXB error.
 */
public class OcrException extends RuntimeException {
    public OcrException(String message) {
        super(message);
    }

    public OcrException(String message, Throwable cause) {
        super(message, cause);
    }
}
