package com.dorsadex.vds.sdk.nlp.component.filter;

import com.dorsadex.nlp.automl.chunking.AutoMLChunk;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Drops the focus elements outside gold elements whose value equals a gold value, so that the same value is not
 * learnt as both positive and negative.
 */
public class SkipEqualToGoldValuesFilter<S extends Element, F extends Element> extends BaseGoldElementFilter<S, F> {

    public SkipEqualToGoldValuesFilter(Class<F> focusElementClass, Class<? extends Element> scoredElementClass) {
        super(focusElementClass, scoredElementClass);
    }

    @Override
    public Collection<F> filter(Document document, S searchElement) {
        List<F> focusElements = focusElements(document, searchElement);
        Set<F> gold = goldFocusElements(document, searchElement);
        Set<String> goldValues = goldValues(document, searchElement);
        focusElements.removeIf(focus -> !gold.contains(focus) && goldValues.contains(
                focus instanceof AutoMLChunk ? ((AutoMLChunk) focus).getDataValue() : focus.getText()));
        return focusElements;
    }
}
