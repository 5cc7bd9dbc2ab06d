/*
 * Framework for features that mark numeric table cells meeting a comparison against the other
 * cells of their column, with the comparison and the feature supplied by subclasses. At document
 * start each table's cells are grouped by column index. Every cell whose trimmed text is a number
 * is passed to checkComparisonCondition together with its whole column. For each cell that passes,
 * the feature from getFeatureForCell is stored either for the cell itself or for each element of
 * the requested type that the cell covers. extract looks the element up directly in this
 * per-document map, which the completion hook clears.
 */
package com.dorsadex.nlp.uima.fe.cell.columnFEs;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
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
import java.util.stream.Collectors;

@DependsOn({Table.class, Cell.class})
public abstract class BaseCellNumberCompareToColumnNeighborCellsNumberValueFE<T extends Element> implements FeatureExtractor<T> {

    // Keyed by the extracted element type rather than by cell, so extract needs no focus-cell
    // lookup.
    private transient Map<T, Feature> featureMap;

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> type) {
        featureMap = new HashMap<>();
        builder.covered(Cell.class, Table.class);
        // Registers the lookup of elements of the requested type inside a cell, which
        // putFeatureForCell uses when that type is not a cell.
        builder.covered(type, Cell.class);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> elementType) {
        document.findAll(Table.class).forEach(table -> {

            final List<Cell> tableCells = document.findCovered(Cell.class, table);

            final Map<Integer, List<Cell>> cellsPerColumn =
                    tableCells.stream().collect(Collectors.groupingBy(Cell::getColumnIndex, Collectors.toList()));

            for (List<Cell> numberColumnCells : cellsPerColumn.values()) {
                for (Cell numberCell : numberColumnCells) {
                    if (!Utilities.isNumber(numberCell.getText().trim())) {
                        continue;
                    }

                    // The column list passed here includes the number cell itself, so subclasses
                    // must allow for that when comparing.
                    if (!checkComparisonCondition(numberCell, numberColumnCells)) continue;

                    putFeatureForCell(document, numberCell, elementType, getFeatureForCell());
                }
            }
        });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        if (featureMap.containsKey(element)) {
            return Collections.singletonList(featureMap.get(element));
        } else {
            return Collections.emptyList();
        }
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    // Receives the numeric cell and all cells of its column, numeric or not, in the order
    // findCovered returned them.
    protected abstract boolean checkComparisonCondition(Cell numberCell, List<Cell> neighborColumnCells);

    // Called once for each qualifying cell; returning null stores nothing for that cell.
    protected abstract Feature getFeatureForCell();

    private void putFeatureForCell(Document document, Cell cell, Class<T> type, Feature feature) {
        if (feature != null) {
            // When the requested type is Cell or a subtype of it, the cell itself becomes the key;
            // otherwise every covered element of that type shares the same feature instance.
            if (Cell.class.isAssignableFrom(type)) {
                //noinspection unchecked
                featureMap.put((T) cell, feature);
            } else {
                document.findCovered(type, cell).forEach(element -> featureMap.put(element, feature));
            }
        }
    }
}
