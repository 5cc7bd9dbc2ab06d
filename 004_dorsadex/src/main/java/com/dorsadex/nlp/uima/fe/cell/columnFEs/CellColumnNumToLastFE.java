/*
 * Gives each table cell a feature naming how many column indices separate it from the table's
 * highest column index. At document start the maximum index is found per table, and every cell of
 * that table gets a feature such as CCNTLt=3 for column 2 when the maximum is 5. extract resolves
 * an element to its focus cell and returns that feature or an empty list. The cache covers one
 * document and is emptied in the completion hook.
 */
package com.dorsadex.nlp.uima.fe.cell.columnFEs;

import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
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
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@FeatureName("CCNTLt")
public class CellColumnNumToLastFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "CCNTLt";
    public static final String FEATURE_NAME_DELIMITER = "=";

    /**
     * Created together with the instance rather than in the init hook; it is refilled for each
     * document.
     */
    private transient Map<Cell, Feature> featureMap = new HashMap<>();

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> type) {
        builder.covered(Cell.class, Table.class);
        builder.covered(Cell.class, type);
        builder.covering(type, Cell.class);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> type) {
        document.findAll(Table.class).forEach(table -> {
            final List<Cell> cells = document.findCovered(Cell.class, table);
            // The Optional is empty when the table has no cells, and in that case the table adds
            // no entries.
            final Optional<Integer> maxCellIndex = cells.stream().map(Cell::getColumnIndex).max(Integer::compareTo);

            if (maxCellIndex.isPresent()) {
                final int maxIndex = maxCellIndex.get();

                cells.forEach(cell -> featureMap.put(cell, createDifferenceFeature(cell.getColumnIndex(), maxIndex)));
            }

        });

    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        Cell focusCell = FeatureExtractorsUtils.getFocusCell(document, element);

        // Elements without a focus cell, or whose cell was not cached, get no feature.
        return focusCell != null && featureMap.containsKey(focusCell) ? Collections.singletonList(featureMap.get(focusCell)) : Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    private static Feature createDifferenceFeature(int cellIndex, int maxCellIndex) {
        // The last column gives 0, and the value cannot be negative because maxCellIndex is the
        // maximum over the same table's cells.
        int distanceToLastCell = maxCellIndex - cellIndex;
        return new Feature(String.join(FEATURE_NAME_DELIMITER, FEATURE_NAME, String.valueOf(distanceToLastCell)), 1.0);
    }

}
