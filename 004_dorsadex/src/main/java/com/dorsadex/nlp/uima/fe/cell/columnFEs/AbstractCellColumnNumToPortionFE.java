/*
 * Gives each table cell one feature describing where its column sits relative to the table's
 * highest column index, with the value built by a subclass in createFeature. The document-start
 * hook walks every table, finds its largest column index and caches one feature per cell. extract
 * then maps any element to its focus cell and returns that cached feature, or nothing. The cache
 * holds only the current document and is emptied in the completion hook.
 */
package com.dorsadex.nlp.uima.fe.cell.columnFEs;

import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DependsOn({Table.class, Cell.class})
public abstract class AbstractCellColumnNumToPortionFE<T extends Element> implements FeatureExtractor<T> {

    // Separator that subclasses put between the feature name and its rounded value.
    protected static final String FEATURE_VALUE_DELIMITER = "=";

    // Per-document cache from cell to its position feature; it is created in the init hook, so the
    // other hooks and extract rely on that hook having run first.
    private transient Map<Cell, Feature> featureMap;

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> type) {
        builder.covered(Cell.class, Table.class);
        builder.covered(Cell.class, type);
        builder.covering(type, Cell.class);

        featureMap = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> elementType) {
        document.findAll(Table.class).forEach(table -> {
            final List<Cell> cells = document.findCovered(Cell.class, table);
            // Tables without cells are skipped, which also keeps getAsInt below from failing on an
            // empty stream.
            if (cells.isEmpty()) {
                return;
            }

            // The maximum is taken per table, so each table's columns are scaled against that
            // table's own width.
            final int maxColumnIndex = cells.stream().mapToInt(Cell::getColumnIndex).max().getAsInt();

            cells.forEach(cell -> {
                final Feature feature = createFeature(cell, maxColumnIndex);
                featureMap.put(cell, feature);
            });
        });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        final Cell focusCell = FeatureExtractorsUtils.getFocusCell(document, element);

        return featureMap.containsKey(focusCell)
                ? Collections.singletonList(featureMap.get(focusCell))
                : Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    protected abstract Feature createFeature(Cell cell, int maxColumnIndex);
}
