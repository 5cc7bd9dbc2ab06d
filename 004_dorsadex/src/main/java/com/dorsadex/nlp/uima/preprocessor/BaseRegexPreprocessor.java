/*
 * Runs a chain of regex replacements over a string, with subclasses supplying the rules in two
 * forms. Each call to process builds a fresh list: the flat regex, replacement pairs from
 * getRegexpReplacements come first, then the entries of getRegexpReplacement in the map's own
 * iteration order. Each rule runs on the result of the one before, so an earlier rule can create
 * or remove matches for a later one.
 */
package com.dorsadex.nlp.uima.preprocessor;

import com.dorsadex.nlp.uima.api.preprocessor.IPreprocessor;
import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public abstract class BaseRegexPreprocessor implements IPreprocessor {

    /**
     * Returns regex and replacement strings in pairs: regex, replacement, regex, replacement, ...
     */
    protected abstract Collection<String> getRegexpReplacements();

    /**
     * Returns replacements keyed by regex.
     */
    protected abstract Map<String, String> getRegexpReplacement();

    @Override
    public String process(String text) {

        List<String> regexpReplacements = new ArrayList<>();

        Collection<String> cr = getRegexpReplacements();
        // A null or empty collection adds nothing.
        if (CollectionUtils.isNotEmpty(cr)) {
            regexpReplacements.addAll(cr);
        }

        Map<String, String> rr = getRegexpReplacement();
        if (rr != null) {
            for (Map.Entry<String, String> e : rr.entrySet()) {
                regexpReplacements.add(e.getKey());
                regexpReplacements.add(e.getValue());
            }
        }

        // Items are taken two at a time, so each even position holds a regex and the next item
        // holds its replacement.
        for (Iterator<String> iterator = regexpReplacements.iterator(); iterator.hasNext(); ) {
            String regex = iterator.next();

            // Map entries always add two items, so this fires only when the collection holds an
            // odd count; for example, [a, b, c] fails on c.
            if (!iterator.hasNext()) {
                throw new SdkException("BaseRegexPreprocessor.getRegexpReplacements() must return even number of strings");
            }
            String replacement = iterator.next();

            text = RegexpUtils.replaceAll(text, regex, replacement);
        }

        return text;
    }

}
