/*
 * Flags, in each cell, the one line a subclass picks through getNumLine, and gives that line, or
 * the focus elements it covers, the subclass's fixed positive feature. onDocumentStart fills the
 * selection set, extract is a membership test against it, and onDocumentComplete empties it before
 * the next document.
 */
package com.dorsadex.nlp.uima.fe.cell.lineFEs;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public abstract class BaseNumericLineInCellFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_VALUE_DELIMITER = "=";

    /**
     * Focus elements selected for the current document only; relies on onDocumentComplete to
     * reset.
     */
    private transient Set<T> selectedElements;

    @OnInit
    public void onInit(CacheBuilder registry, Class<T> focusedClass) {
        registry.covered(focusedClass, Line.class);
        selectedElements = new HashSet<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusedClass) {
        // One line collection per cell; getNumLine sees the lines in that collection's order,
        // which first/last choices depend on.
        Map<Cell, Collection<Line>> map = document.findAllCovered(Cell.class, Line.class);

        for (Collection<Line> lines : map.values()) {
            Optional<Line> numericLine = getNumLine(lines);
            numericLine.ifPresent(x -> {
                // When the focus type is Line or a subtype, the chosen line itself is selected.
                if (Line.class.isAssignableFrom(focusedClass)) {
                    selectedElements.add((T)x); // should be safe after isAssignable check
                } else {
                    // Otherwise every focus element covered by the chosen line is selected.
                    selectedElements.addAll(document.findCovered(focusedClass, x));
                }
            });
        }
    }

    @Override
    public Collection<Feature> extract(Document document, T focusElement) {
        if(selectedElements.contains(focusElement)) {
            // Every selected element receives the same single feature.
            return Collections.singletonList(getPositiveFeature());
        } else {
            return Collections.emptyList();
        }
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        selectedElements.clear();
    }

    /**
     * Selects the numeric line of a cell matching the extractor's criteria, if any.
     */
    protected abstract Optional<Line> getNumLine(Collection<Line> lines);

    /**
     * Positive feature returned for selected elements.
     * Will be returned as singleton list on the extract method.
     */
    protected abstract Feature getPositiveFeature();

}
