package com.dorsadex.nlp.uima.preprocessor;

import com.dorsadex.nlp.uima.api.preprocessor.IParameterizedPreprocessor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The {@link TagRemovingPreprocessor} removes HTML tags (plain and HTML-escaped ones) keeping the text
 * between these tags.
 *
 * The {@code keptTags} parameter is used to specify tags which must not be removed. If this parameter
 * contains several tag names delimited with {@code |} sign then each of them will be kept.
 * Nothing is removed when {@code keptTags} is blank.
 */

public class TagRemovingPreprocessor extends BaseRegexPreprocessor implements IParameterizedPreprocessor {
    /**
     * Tag names in this value are pasted unescaped into a regex lookahead, so "|" works as an
     * alternation that keeps each listed name.
     */
    public static final String PARAM_KEPT_TAGS = "keptTags";
    private String keptTags;

    @Override
    protected Map<String, String> getRegexpReplacement() {
        Map<String, String> replaces = new HashMap<>();
        // A blank or missing value leaves the map empty, so no replacement runs.
        if (StringUtils.isNotBlank(keptTags)) {
            //Remove tags which are not kept
            replaces.put("(?i)</?(?!" + keptTags + ")\\b[^>]*>", " ");
            //Remove HTML-escaped tags which are not kept
            replaces.put("(?i)&lt;/?(?!" + keptTags + ").*?&gt;", " ");
        }
        return replaces;
    }

    @Override
    protected Collection<String> getRegexpReplacements() {
        // No replacements beyond the map above.
        return Collections.emptyList();
    }

    public void init(Map<String, String> params) {
        keptTags = params.get(PARAM_KEPT_TAGS);
    }
}
