/*
 * Static facade that delegates all pattern compilation to RegexpUtils.pattern, with or without
 * flags.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator;

import com.dorsadex.nlp.uima.util.RegexpUtils;

import java.util.regex.Pattern;

/**
 * Compiled patterns, cached by regex and flags.
 */
public final class PatternCache {

    private PatternCache() {
    }

    public static Pattern getPattern(String regex) {
        return RegexpUtils.pattern(regex);
    }

    public static Pattern getPattern(String regex, int flags) {
        return RegexpUtils.pattern(regex, flags);
    }
}
