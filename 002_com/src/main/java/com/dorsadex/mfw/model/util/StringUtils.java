package com.dorsadex.mfw.model.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * String helpers of the agent's model.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /** Null stays null, anything else becomes {@link String#valueOf(Object)}. */
    public static String toString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** The full stack trace text of the throwable. */
    public static String toString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
