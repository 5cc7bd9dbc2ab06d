/*
 * Hands two fixed, case-insensitive patterns to the base regex chain and accepts configuration
 * parameters without using them.
 */
package com.dorsadex.nlp.uima.preprocessor;

import com.google.common.collect.ImmutableMap;
import com.dorsadex.nlp.uima.api.preprocessor.IParameterizedPreprocessor;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Replaces meta-manual-answer tags, plain or escaped, with spaces
 */
public class MetaManualTagRemovingPreprocessor extends BaseRegexPreprocessor implements IParameterizedPreprocessor {

    /**
     * ImmutableMap.of keeps insertion order, so raw tags are replaced before escaped ones; in the
     * escaped pattern the lazy .*? stops at the first &gt;.
     */
    private static final Map<String, String> REGEX_REPLACEMENTS = ImmutableMap.<String, String>of(
            "(?i)</?meta-manual-answer\\b[^>]*>", " ",
            "(?i)&lt;/?meta-manual-answer.*?&gt;", " "
    );

    /**
     * Takes no parameters; the map is ignored.
     */
    public void init(Map<String, String> params) {
    }

    @Override
    protected Collection<String> getRegexpReplacements() {
        return Collections.emptyList();
    }

    @Override
    protected Map<String, String> getRegexpReplacement() {
        return REGEX_REPLACEMENTS;
    }
}
