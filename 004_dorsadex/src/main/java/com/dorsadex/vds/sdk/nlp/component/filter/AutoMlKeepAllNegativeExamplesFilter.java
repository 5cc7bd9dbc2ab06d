/*
 * Pass-through training filter that returns every focus element the search element covers, with no
 * gold check, so elements outside gold spans stay in as negative examples.
 */
package com.dorsadex.vds.sdk.nlp.component.filter;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;

/**
 * Keeps every focus element of the search element, negative examples included.
 */
public class AutoMlKeepAllNegativeExamplesFilter<S extends Element, F extends Element> extends BaseGoldElementFilter<S, F> {

    public AutoMlKeepAllNegativeExamplesFilter(Class<F> focusElementClass, Class<? extends Element> scoredElementClass) {
        super(focusElementClass, scoredElementClass);
    }

    @Override
    public Collection<F> filter(Document document, S searchElement) {
        // A fresh list on each call, so the caller may change it.
        return focusElements(document, searchElement);
    }
}
