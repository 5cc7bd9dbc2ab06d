/*
 * Unchecked exception thrown by S3.uploadFile when the key exists under the FAIL strategy.
 */
package com.dorsadex.rpa.internal.resources.s3;

/**
 * Exception occurred in S3 operations.
 */
public class S3Exception extends RuntimeException {

    /**
     * Creates the exception with a detail message.
     *
     * @param msg the detail message
     */
    public S3Exception(String msg) {
        super(msg);

    }

}
