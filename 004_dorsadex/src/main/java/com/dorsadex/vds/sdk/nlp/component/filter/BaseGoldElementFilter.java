/*
 * Base class for the training filters. Subclasses call focusElements for the candidates, and
 * goldFocusElements or goldValues to learn which candidates sit inside scored elements. Every
 * search runs through document.findCovered against the two element classes given at construction.
 * Nothing is cached, so each helper call repeats its search.
 */
package com.dorsadex.vds.sdk.nlp.component.filter;

import com.dorsadex.nlp.automl.chunking.AutoMLChunk;
import com.dorsadex.vds.sdk.api.nlp.filter.ElementFilter;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Shared part of the training filters: the focus elements of a search element and the gold (scored) elements
 * among them. The gold value of a focus element inside a scored element is its data value for an
 * {@link AutoMLChunk}, else its text.
 */
abstract class BaseGoldElementFilter<S extends Element, F extends Element> implements ElementFilter<S, F> {

    protected final Class<F> focusElementClass;
    protected final Class<? extends Element> scoredElementClass;

    protected BaseGoldElementFilter(Class<F> focusElementClass, Class<? extends Element> scoredElementClass) {
        this.focusElementClass = focusElementClass;
        this.scoredElementClass = scoredElementClass;
    }

    /**
     * @return a new modifiable list of the focus elements covered by the search element
     */
    protected List<F> focusElements(Document document, S searchElement) {
        // Copied into an ArrayList so that subclasses can remove entries without touching the
        // document's own result.
        return new ArrayList<>(document.findCovered(focusElementClass, searchElement));
    }

    /**
     * @return the focus elements inside scored elements of the search element
     */
    protected Set<F> goldFocusElements(Document document, S searchElement) {
        // An identity-based set: membership means the same element object, so two distinct
        // elements with equal text stay apart.
        Set<F> gold = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Element scored : document.findCovered(scoredElementClass, searchElement)) {
            // A focus element covered by several scored elements is added only once.
            gold.addAll(document.findCovered(focusElementClass, scored));
        }
        return gold;
    }

    /**
     * Values keep first-seen order and drop duplicates; an AutoMLChunk with text "12.50" and data
     * value "12.5" contributes "12.5".
     */
    protected Set<String> goldValues(Document document, S searchElement) {
        Set<String> values = new LinkedHashSet<>();
        for (F focus : goldFocusElements(document, searchElement)) {
            values.add(focus instanceof AutoMLChunk ? ((AutoMLChunk) focus).getDataValue() : focus.getText());
        }
        return values;
    }
}
