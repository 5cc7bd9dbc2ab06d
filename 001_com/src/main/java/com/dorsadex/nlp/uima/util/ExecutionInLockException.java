/*
 * Unchecked exception built from either a message or a cause, so throwing methods need not declare
 * it.
 */
package com.dorsadex.nlp.uima.util;

public class ExecutionInLockException extends RuntimeException {
	private static final long serialVersionUID = 1155343080942303632L;

	public ExecutionInLockException(String message) {
		super(message);
	}

	public ExecutionInLockException(Throwable cause) {
		super(cause);
	}
}
