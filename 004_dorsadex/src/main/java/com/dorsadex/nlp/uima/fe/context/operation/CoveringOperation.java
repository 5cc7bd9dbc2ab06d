/*
 * Maps each input element to the elements of the configured type that cover it. Every prefix of
 * the input is extended with _CI_<type simple name> and the covering element's position. The
 * @OnInit hook registers the covering lookup with the context class as the covered side, and apply
 * relies on that lookup through findCovering.
 */
package com.dorsadex.nlp.uima.fe.context.operation;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Find all focused covering elements and create new prefix for each
 *
 * @param <I> Input type
 * @param <O> Output type
 */
public class CoveringOperation<I extends Element, O extends Element> extends BaseOperation<I, O> {

    private Class<O> type;

    private CoveringOperation() {
        //disable
    }

    CoveringOperation(Class<O> type) {
        this.type = type;
        // Example: a Sentence type gives the prefix CI_Sentence.
        featureNamePrefix = String.join("_", "CI", type.getSimpleName());
    }

    @Override
    public Class<O> getOutputType() {
        return type;
    }

    @OnInit
    public void initCache(CacheBuilder cacheBuilder, Class<I> contextClass) {
        cacheBuilder.covering(contextClass, type);
    }

    /**
     * Example: a token with prefix X inside two sentences yields X_CI_Sentence_0 and
     * X_CI_Sentence_1, indexed by position in findCovering's list. An output that covers several
     * inputs collects prefixes from each, and uncovered inputs contribute nothing.
     */
    public ListMultimap<O, String> apply(Document document, ListMultimap<I, String> contexts) {
        ListMultimap<O, String> result = ArrayListMultimap.create();

        for (Map.Entry<I, Collection<String>> entry : contexts.asMap().entrySet()) {
            Element element = entry.getKey();
            List<O> coveringElements = document.findCovering(type, element);
            if (CollectionUtils.isNotEmpty(coveringElements)) {
                List<String> newPrefixes = generateNewPrefixes(entry.getValue());
                for (int i = 0; i < coveringElements.size(); i++) {
                    O coveringElement = coveringElements.get(i);
                    for (String prefix : newPrefixes) {
                        result.put(coveringElement, applyPrefix(prefix, i));
                    }
                }
            }
        }
        return result;
    }
}
