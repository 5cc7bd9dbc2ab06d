/*
 * An unchecked exception for component failures, built from a message, a cause, or both, so it
 * passes through methods without throws clauses.
 */
package com.dorsadex.vds.sdk.api.exception;

/**
 * Unchecked failure of an SDK component.
 */
public class SdkException extends RuntimeException {

    public SdkException(String message) {
        super(message);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
