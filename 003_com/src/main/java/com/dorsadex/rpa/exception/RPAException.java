/*
 * Unchecked exception that keeps a message and the underlying cause for a failed script operation.
 */
package com.dorsadex.rpa.exception;

/**
 * Failure of an RPA script operation.
 */
public class RPAException extends RuntimeException {

    public RPAException(String message, Throwable cause) {
        super(message, cause);
    }
}
