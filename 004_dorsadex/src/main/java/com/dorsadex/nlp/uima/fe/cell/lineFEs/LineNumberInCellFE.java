/*
 * Gives each line its 1-based position among the lines of its cell and emits that number as a
 * feature for the line or for the focus elements it covers. onDocumentStart fills a per-document
 * map, extract builds the feature from it, and onDocumentComplete clears it for the next document.
 */
package com.dorsadex.nlp.uima.fe.cell.lineFEs;

import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@FeatureName(LineNumberInCellFE.FEATURE_NAME)
@DependsOn({Cell.class, Line.class})
public class LineNumberInCellFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "LineNumberInCell";

    // Focus element to the 1-based number of its line inside the cell, for the current document.
    private transient Map<T, Integer> featureMap;

    @OnInit
    public void onInit(CacheBuilder registry, Class<T> focusedClass) {
        this.featureMap = new HashMap<>();

        registry.covered(Line.class, Cell.class);
        registry.covered(focusedClass, Line.class);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusedClass) {
        Map<Cell, Collection<Line>> cellLinesMap = document.findAllCovered(Cell.class, Line.class);

        for (Map.Entry<Cell, Collection<Line>> entry : cellLinesMap.entrySet()) {
            Collection<Line> lines = entry.getValue();
            // The counter restarts at each cell, so numbering follows each cell's own line
            // collection order.
            int lineCount = 0;

            for (Line line : lines){
                ++lineCount;
                // The lambda below needs an effectively final copy, since lineCount keeps
                // changing.
                final int lineNumber = lineCount;
                // isAssignable check should have taken care of type safety.
                if (Line.class.isAssignableFrom(focusedClass)) {
                    featureMap.put((T)line, lineNumber);
                } else {
                    // An element covered by several lines ends up with the number written last.
                    document.findCovered(focusedClass, line).forEach(x -> featureMap.put(x, lineNumber));
                }
            }
        }
    }

    @Override
    public Collection<Feature> extract(Document document, T focusElement) {
        Integer numOfLine = featureMap.get(focusElement);
        if(numOfLine == null) {
            return Collections.emptyList();
        } else {
            // Example: an element on the third line of its cell gets "LineNumberInCell_3".
            return Collections.singletonList(new Feature(FEATURE_NAME + "_" + numOfLine, 1.0));
        }
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        // Clears per-document numbers so stale positions are not returned for the next document.
        featureMap.clear();
    }

}
