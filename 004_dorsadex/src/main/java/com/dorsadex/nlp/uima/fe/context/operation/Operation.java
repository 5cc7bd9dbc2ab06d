/*
 * One typed step of a Context chain, mapping prefixed input elements to prefixed output elements.
 */
package com.dorsadex.nlp.uima.fe.context.operation;

import com.google.common.collect.ListMultimap;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * One step of a context: from input elements (with their feature name prefixes) to output elements.
 *
 * @param <I> input type
 * @param <O> output type
 */
public interface Operation<I extends Element, O extends Element> {

    /**
     * Receives the previous step's result, keyed by element with its feature-name prefixes, and
     * returns the input of the next step.
     */
    ListMultimap<O, String> apply(Document document, ListMultimap<I, String> elementsContext);

    Class<O> getOutputType();

    String getOperationPrefix();
}
