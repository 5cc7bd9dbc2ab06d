/*
 * Gives each element the number of lines in the cell that covers it, as a feature such as
 * LineCountInCell=3. onDocumentStart walks the cell-to-line relation once per document and stores
 * the count as text per element. extract looks the element up, and onDocumentComplete clears the
 * map, so counts never carry over between documents.
 */
package com.dorsadex.nlp.uima.fe.cell.cellFEs;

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

@FeatureName(LineCountInCellFE.FEATURE_NAME)
@DependsOn({Cell.class, Line.class})
public class LineCountInCellFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "LineCountInCell";
    public static final String FEATURE_VALUE_DELIMITER = "=";

    // Keyed by the elements themselves in a HashMap, so lookups rely on their equals and hashCode;
    // each value is the count already turned into text.
    private transient Map<T, String> featureMap;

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

            // Cells with no lines are skipped, so their elements get no feature rather than a
            // count of 0.
            if (!lines.isEmpty()) {
                final String size = String.valueOf(lines.size());
                // Cell or a subclass makes the cell the key; any other klazz keys each covered
                // element, and an element in two cells keeps the count of the last one visited.
                if (Cell.class.isAssignableFrom(klazz)) {
                    featureMap.put((T) cell, size);
                } else {
                    final Collection<T> klazzList =
                            document.findCovered(klazz, cell);

                    for (final T element : klazzList) {
                        featureMap.put(element, size);
                    }
                }
            }
        }
    }

    @Override
    public Collection<Feature> extract(final Document document, final T element) {
        final String size = featureMap.get(element);
        // String.join puts the delimiter between name and count, e.g. LineCountInCell=2 with
        // weight 1.
        return size == null
                ? Collections.emptyList()
                : Collections.singletonList(new Feature(String.join(FEATURE_VALUE_DELIMITER, FEATURE_NAME, size), 1D));
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }
}
