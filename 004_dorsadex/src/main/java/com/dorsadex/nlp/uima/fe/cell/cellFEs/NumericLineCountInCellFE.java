/*
 * Counts, per cell, the lines whose text Utilities.isTextNumber accepts and emits the count as
 * NumLineCountInCell=n, either for the cell or for each element it covers. Counts are computed
 * once in onDocumentStart and cleared in onDocumentComplete, so extract sees only the current
 * document's values.
 */
package com.dorsadex.nlp.uima.fe.cell.cellFEs;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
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

@FeatureName(NumericLineCountInCellFE.FEATURE_NAME)
@DependsOn({Cell.class, Line.class})
public class NumericLineCountInCellFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "NumLineCountInCell";

    // Keyed through HashMap equals and hashCode on the elements; only counts above zero are ever
    // stored.
    private transient Map<T, Integer> featureMap;

    @OnInit
    public void onInit(final CacheBuilder cacheBuilder, final Class<T> klazz) {
        featureMap = new HashMap<>();

        cacheBuilder.covered(Line.class, Cell.class);
        cacheBuilder.covered(klazz, Cell.class);
    }

    @OnDocumentStart
    public void onDocumentStart(final Document document, final Class<T> klazz) {
        final Map<Cell, Collection<Line>> cellLineRel = document.findAllCovered(Cell.class, Line.class);

        for (final Map.Entry<Cell, Collection<Line>> entry : cellLineRel.entrySet()) {
            final Cell cell = entry.getKey();
            final Collection<Line> lines = entry.getValue();

            // Example: a cell with three lines, two of which pass isTextNumber, gets 2.
            int numericLineCount = countNumericLines(lines);

            // A cell with no numeric lines, including one with no lines at all, gets no entry, so
            // its elements yield an empty list rather than a zero feature.
            if (numericLineCount != 0) {
                // Cell or a subclass keys the cell itself; any other klazz keys every covered
                // element, and for an element under more than one cell the last cell visited wins.
                if (Cell.class.isAssignableFrom(klazz)) {
                    featureMap.put((T) cell, numericLineCount);
                } else {
                    final Collection<T> klazzList =
                            document.findCovered(klazz, cell);

                    for (final T element : klazzList) {
                        featureMap.put(element, numericLineCount);
                    }
                }
            }
        }
    }

    @Override
    public Collection<Feature> extract(final Document document, final T element) {
        final Integer numericLineCount = featureMap.get(element);
        return numericLineCount == null
                ? Collections.emptyList()
                : Collections.singletonList(new Feature(FEATURE_NAME + "=" + numericLineCount, 1D));
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    private static int countNumericLines(final Collection<Line> lines) {
        // The stream count is a long and is narrowed to int.
        return (int) lines.stream().map(Line::getText).filter(Utilities::isTextNumber).count();
    }
}
