package com.dorsadex.nlp.uima.vowpal;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Precision;

public final class VowpalUtils {

    private static final double EPS = 1.0E-10;
    private static final String[] ESCAPE_SEARCH =
            new String[] { "\n", "|", ":", "\t", " ", "\f", "\r", "\u000b" };
    private static final String[] ESCAPE_REPLACE =
            new String[] { "<NEWLINE>", "<VBAR>", "<COLON>", "<SPACE>", "<SPACE>", "<SPACE>", "<SPACE>", "<SPACE>" };
    private static final String[] UNESCAPE_SEARCH = new String[] { "<NEWLINE>", "<VBAR>", "<COLON>", "<SPACE>" };
    private static final String[] UNESCAPE_REPLACE = new String[] { "\n", "|", ":", " " };

    private VowpalUtils() {
    }

    public static boolean isEqualsToZero(double d) {
        return Precision.equals(d, 0.0D, EPS);
    }

    public static boolean isEqualsToOne(double d) {
        return Precision.equals(d, 1.0D, EPS);
    }

    /**
     * Replaces characters that are special to VW with placeholder tokens.
     */
    public static String escape(String s) {
        if (StringUtils.containsAny(s, ESCAPE_SEARCH)) {
            return StringUtils.replaceEach(s, ESCAPE_SEARCH, ESCAPE_REPLACE);
        }
        return s;
    }

    /**
     * Restores VW special characters from their placeholder tokens.
     */
    public static String unescape(String s) {
        if (StringUtils.containsAny(s, UNESCAPE_SEARCH)) {
            return StringUtils.replaceEach(s, UNESCAPE_SEARCH, UNESCAPE_REPLACE);
        }
        return s;
    }
}
