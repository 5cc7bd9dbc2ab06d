/*
 * Training filter that skips a search element whose gold values were all seen before. It only
 * reads the shared usedGolds set and never adds to it, so the check works only if the caller adds
 * values after each accepted element.
 */
package com.dorsadex.vds.sdk.nlp.component.filter;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * Keeps no focus element of a search element whose gold values were all seen before (the same document
 * again). The set of seen values belongs to the caller, which updates it.
 */
public class IgnoreSameDocumentFilter<S extends Element, F extends Element> extends BaseGoldElementFilter<S, F> {

    private final Set<String> usedGolds;

    public IgnoreSameDocumentFilter(Class<F> focusElementClass, Class<? extends Element> scoredElementClass, Set<String> usedGolds) {
        super(focusElementClass, scoredElementClass);
        this.usedGolds = usedGolds;
    }

    @Override
    public Collection<F> filter(Document document, S searchElement) {
        Set<String> goldValues = goldValues(document, searchElement);
        // An element with no gold values is always kept, since containsAll on an empty set is
        // true. With gold {"A","B"}, used {"A"} keeps the element and used {"A","B","C"} drops it.
        if (!goldValues.isEmpty() && usedGolds.containsAll(goldValues)) {
            return new ArrayList<>();
        }
        return focusElements(document, searchElement);
    }
}
