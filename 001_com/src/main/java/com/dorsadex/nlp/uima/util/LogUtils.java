/*
 * Shortens strings for logs: StringUtils.abbreviate cuts them to maxWidth (100 by default), ending
 * in "...", then each newline becomes backslash-n.
 */
package com.dorsadex.nlp.uima.util;

import org.apache.commons.lang3.StringUtils;

public final class LogUtils {
    public static final int DEFAULT_MAX_CHARS_FOR_LOG = 100;

    public static String abbreviate(String str) {
        return abbreviate(str, DEFAULT_MAX_CHARS_FOR_LOG);
    }

    public static String abbreviate(String str, int maxWidth) {
        return StringUtils.abbreviate(str, maxWidth).replace("\n", "\\n");
    }

    private LogUtils() {
    }
}
