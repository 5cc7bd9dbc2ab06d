/*
 * Turns each run of whitespace, including tabs and line breaks, into one space by handing a single
 * rule to the base regex chain.
 */
package com.dorsadex.nlp.uima.preprocessor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Removes extra spaces from the text
 */
public class SpaceRemovingPreprocessor extends BaseRegexPreprocessor {

    /**
     * Matches runs of one or more, so even a lone tab becomes a space; leading and trailing runs
     * are kept as one space, not trimmed.
     */
    private static final String SEVERAL_SPACES_REGEX = "\\s+";

    @Override
    protected Collection<String> getRegexpReplacements() {
        return Collections.emptyList();
    }

    @Override
    protected Map<String, String> getRegexpReplacement() {
        Map<String, String> regexpReplacements = new HashMap<>();
        regexpReplacements.put(SEVERAL_SPACES_REGEX, " ");
        return regexpReplacements;
    }
}
