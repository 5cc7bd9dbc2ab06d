package com.dorsadex.vds.sdk.api.nlp.filter;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;

/**
 * Selects the focus elements covered by a search element that are kept for training.
 */
public interface ElementFilter<S extends Element, F extends Element> {

    /**
     * @return a new modifiable collection
     */
    Collection<F> filter(Document document, S searchElement);
}
