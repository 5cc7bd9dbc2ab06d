package com.dorsadex.rpa.jvmagent.util;

/**
 * Argument checks.
 */
public final class Assert {

    private Assert() {
    }

    /** Returns the value; null throws IllegalArgumentException. */
    public static <T> T notNull(T value) {
        return notNull(value, "Value must not be null.");
    }

    public static <T> T notNull(T value, String msg) {
        if (value == null) {
            throw new IllegalArgumentException(msg);
        }
        return value;
    }
}
