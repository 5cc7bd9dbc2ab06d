/*
 * Maps each input element to the elements of the configured type that it covers. Every prefix of
 * the input is extended with _C_<type simple name> and the covered element's position. The @OnInit
 * hook registers the covered lookup for the context class with the cache builder, and apply relies
 * on that lookup through findCovered.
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
 * Find all focused covered elements and create new prefix for each
 *
 * @param <I> Input type
 * @param <O> Output type
 */
public class CoveredOperation<I extends Element, O extends Element> extends BaseOperation<I, O> {

    private Class<O> type;

    private CoveredOperation() {
        //disable
    }

    CoveredOperation(Class<O> type) {
        this.type = type;
        // Example: a Token type gives the prefix C_Token.
        featureNamePrefix = String.join("_", "C", type.getSimpleName());
    }

    @Override
    public Class<O> getOutputType() {
        return type;
    }

    @OnInit
    public void initCache(CacheBuilder cacheBuilder, Class<I> contextClass) {
        cacheBuilder.covered(type, contextClass);
    }

    /**
     * Example: an input with prefix X that covers two tokens yields X_C_Token_0 and X_C_Token_1,
     * where the index is the position in findCovered's list for that input. An output covered by
     * several inputs collects prefixes from each, and inputs that cover nothing contribute
     * nothing.
     */
    public ListMultimap<O, String> apply(Document document, ListMultimap<I, String> contexts) {
        ListMultimap<O, String> result = ArrayListMultimap.create();
        for (Map.Entry<I, Collection<String>> entry : contexts.asMap().entrySet()) {
            Element element = entry.getKey();
            List<O> coveredElements = document.findCovered(type, element);
            if (CollectionUtils.isNotEmpty(coveredElements)) {
                List<String> newPrefixes = generateNewPrefixes(entry.getValue());
                for (int i = 0; i < coveredElements.size(); i++) {
                    O coveredElement = coveredElements.get(i);
                    for (String prefix : newPrefixes) {
                        result.put(coveredElement, applyPrefix(prefix, i));
                    }
                }
            }
        }
        return result;
    }
}
