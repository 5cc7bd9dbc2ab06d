/*
 * Exception for processor failures. Its constructors take a message, a cause, or both, and pass
 * them straight to SdkException.
 */
package com.dorsadex.vds.sdk.api.nlp.processing;

import com.dorsadex.vds.sdk.api.exception.SdkException;

/**
 * Failure while a {@link Processor} handles a document.
 */
public class ProcessingException extends SdkException {

    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(Throwable cause) {
        super(cause);
    }

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
