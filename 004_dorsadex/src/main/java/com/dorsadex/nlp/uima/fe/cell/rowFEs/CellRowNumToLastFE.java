/*
 * Gives each cell a numeric feature equal to how many rows separate it from the last row of its
 * table that has non-blank text. The feature is also passed on to the focus elements inside or
 * around those cells. onStart computes the distances for every table. It then stores them either
 * directly for Cell focus, or first for elements inside cells and then for elements spanning cells
 * that have no entry yet. extract reads the map, and onComplete clears it.
 */
package com.dorsadex.nlp.uima.fe.cell.rowFEs;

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
import java.util.OptionalInt;

@FeatureName(value = CellRowNumToLastFE.FEATURE_NAME)
public class CellRowNumToLastFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "CellRowNumToLast";
    /**
     * Maps each focus element to its single distance feature for the current document.
     */
    private transient Map<F, List<Feature>> focusToFeatures;

    @OnInit
    public void init(CacheBuilder builder, Class<F> focusElementCls) {
        builder.covered(Table.class, Cell.class);
        // Both directions are registered because onStart looks up elements inside cells and cells
        // inside elements.
        builder.bidirectional(Cell.class, focusElementCls);
        focusToFeatures = new HashMap<>();
    }

    @OnDocumentStart
    public void onStart(Document document, Class<F> focusElementCls) {
        Map<Cell, Integer> rowDistances = computeRowDistances(document);

        // No table has a non-blank cell, so nothing is stored and extract returns empty lists.
        if (rowDistances.isEmpty()) {
            return;
        }

        // Here F is Cell, so every cell key is already a focus element.
        if (focusElementCls.equals(Cell.class)) {
            storeFeatures(rowDistances);
            return;
        }

        // Order matters: elements inside a cell are set first, and the second pass only fills
        // elements still missing.
        applyToCoveringElements(document, focusElementCls, rowDistances);
        applyToCoveredElements(document, focusElementCls, rowDistances);
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {
        return focusToFeatures.getOrDefault(element, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onComplete() {
        focusToFeatures.clear();
    }

    /**
     * Example: in a table whose last non-blank cell is in row 3, a row-1 cell gets 2, a row-3 cell
     * gets 0, and a row-4 cell (distance -1) gets no entry.
     */
    private Map<Cell, Integer> computeRowDistances(Document document) {
        Map<Table, Collection<Cell>> tableCells = document.findAllCovered(Table.class, Cell.class);
        Map<Cell, Integer> distances = new HashMap<>();

        for (Collection<Cell> cells : tableCells.values()) {
            // Empty when every cell in the table is blank after trimming, in which case the
            // table's cells get no distance.
            OptionalInt maxRow = maxNonEmptyRowIndex(cells);
            if (maxRow.isPresent()) {
                int maxRowIndex = maxRow.getAsInt();
                for (Cell cell : cells) {
                    int distance = maxRowIndex - cell.getRowIndex();
                    if (distance >= 0) {
                        distances.put(cell, distance);
                    }
                }
            }
        }
        return distances;
    }

    private static OptionalInt maxNonEmptyRowIndex(Collection<Cell> cells) {
        return cells.stream()
                .filter(cell -> !cell.getText().trim().isEmpty())
                .mapToInt(Cell::getRowIndex)
                .max();
    }

    /**
     * The distance becomes the feature value, not part of the name.
     */
    private void storeFeatures(Map<Cell, Integer> rowDistances) {
        rowDistances.forEach((cell, distance) ->
                focusToFeatures.put((F) cell, Collections.singletonList(
                        new Feature(FEATURE_NAME, distance.doubleValue())
                )));
    }

    /**
     * Uses the elements that lie inside each cell. Every element in a cell shares that cell's
     * feature list.
     */
    private void applyToCoveringElements(Document document, Class<F> elementCls, Map<Cell, Integer> rowDistances) {
        Map<Cell, Collection<F>> coveringCells = document.findAllCovered(Cell.class, elementCls);

        for (Map.Entry<Cell, Collection<F>> entry : coveringCells.entrySet()) {
            Integer distance = rowDistances.get(entry.getKey());
            if (distance != null) {
                List<Feature> features = Collections.singletonList(new Feature(FEATURE_NAME, distance.doubleValue()));
                entry.getValue().forEach(element -> focusToFeatures.put(element, features));
            }
        }
    }

    /**
     * Uses the cells that lie inside each element, taking the first cell that has a distance.
     * Elements already set by applyToCoveringElements keep their value.
     */
    private void applyToCoveredElements(Document document, Class<F> elementCls, Map<Cell, Integer> rowDistances) {
        Map<F, Collection<Cell>> coveredCells = document.findAllCovered(elementCls, Cell.class);

        for (Map.Entry<F, Collection<Cell>> entry : coveredCells.entrySet()) {
            if (!focusToFeatures.containsKey(entry.getKey())) {
                entry.getValue().stream()
                        .filter(rowDistances::containsKey)
                        .findFirst().ifPresent(cell -> {
                    double distance = rowDistances.get(cell).doubleValue();
                    List<Feature> features = Collections.singletonList(new Feature(FEATURE_NAME, distance));
                    focusToFeatures.put(entry.getKey(), features);
                });
            }
        }
    }
}
