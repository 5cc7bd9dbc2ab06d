/*
 * Static argument checks that turn a false condition into an IllegalArgumentException carrying the
 * caller's message.
 */
package com.dorsadex.rpa.internal.resources.ocr.util;

/**
 * Argument checks.
 */
public final class ContractUtils {

    private ContractUtils() {
    }

    /**
     * @throws IllegalArgumentException with the given message when the condition is false
     */
    public static void assertArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
