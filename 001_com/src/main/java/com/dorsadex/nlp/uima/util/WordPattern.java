/*
 * Wraps a regex so a match must begin at the input start or a word boundary and end at the input
 * end or a word boundary, then compiles it through RegexpUtils.pattern.
 */
package com.dorsadex.nlp.uima.util;

import java.util.regex.Pattern;

/** Compiles patterns that match the given regex only as a whole word. */
public final class WordPattern {

    private static final String LEFT_WORD_BOUNDARY_REGEX = "(^|\\b)";

    private static final String RIGHT_WORD_BOUNDARY_REGEX = "($|\\b)";

    private WordPattern() {
    }

    public static Pattern compile(String regex) {
        String boundaried = wordBounded(regex);
        return RegexpUtils.pattern(boundaried);
    }

    public static Pattern compile(final String regex, final int flags) {
        String boundaried = wordBounded(regex);
        return RegexpUtils.pattern(boundaried, flags);
    }

    /**
     * "abc|de" becomes "(^|\b)(abc|de)($|\b)". The extra groups shift the caller's groups up by
     * one, so the caller's group 1 becomes group 2.
     */
    private static String wordBounded(final String regex) {
        return LEFT_WORD_BOUNDARY_REGEX + '(' + regex + ')' + RIGHT_WORD_BOUNDARY_REGEX;
    }
}
