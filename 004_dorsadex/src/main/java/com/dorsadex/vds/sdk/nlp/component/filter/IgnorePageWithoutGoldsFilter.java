/*
 * Training filter that drops a whole search element, such as a page, when it covers no scored
 * element, and otherwise keeps all its focus elements.
 */
package com.dorsadex.vds.sdk.nlp.component.filter;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Keeps no focus element of a search element (a page) that covers no gold element.
 */
public class IgnorePageWithoutGoldsFilter<S extends Element, F extends Element> extends BaseGoldElementFilter<S, F> {

    public IgnorePageWithoutGoldsFilter(Class<F> focusElementClass, Class<? extends Element> scoredElementClass) {
        super(focusElementClass, scoredElementClass);
    }

    @Override
    public Collection<F> filter(Document document, S searchElement) {
        // Only the presence of a scored element is checked, not whether it covers any focus
        // element.
        if (document.findCovered(scoredElementClass, searchElement).isEmpty()) {
            return new ArrayList<>();
        }
        return focusElements(document, searchElement);
    }
}
