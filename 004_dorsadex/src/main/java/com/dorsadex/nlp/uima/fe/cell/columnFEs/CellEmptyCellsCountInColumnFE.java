/*
 * Gives each cell in a column that contains blank cells a set of threshold features, one for each
 * count from 1 up to that column's number of blank cells. At document start blank cells are
 * counted per column in every table, and the count is stored for each cell of such a column. A
 * single list of features numbered 1 up to the largest count in the document is then built.
 * extract resolves an element to its focus cell and returns the first count entries of that list,
 * so a column with three blank cells yields EmptyCellCountGreaterEquals_1 to _3. The completion
 * hook empties both the map and the list.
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
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

@DependsOn({Table.class, Cell.class})
@FeatureName("EmptyCellCountGreaterEquals")
public class CellEmptyCellsCountInColumnFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "EmptyCellCountGreaterEquals";

    // Only cells of columns with at least one blank cell get an entry; cells of fully filled
    // columns are absent, and extract returns nothing for them.
    private transient Map<Cell, Long> emptyCellsAmountInColumnPerCell;
    private transient List<Feature> featureList;

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> type) {
        builder.covered(Cell.class, Table.class);
        builder.covered(Cell.class, type);
        builder.covering(type, Cell.class);

        emptyCellsAmountInColumnPerCell = new HashMap<>();
        featureList = new ArrayList<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> elementType) {
        document.findAll(Table.class).forEach(table -> {
            final List<Cell> cells = document.findCovered(Cell.class, table);

            // Blank means null, empty or whitespace only, as StringUtils.isBlank defines it;
            // columns with no blank cell are missing from this map.
            final Map<Integer, Long> emptyCellCountPerColumn = cells.stream()
                    .filter(cell -> StringUtils.isBlank(cell.getText()))
                    .collect(Collectors.groupingBy(Cell::getColumnIndex, Collectors.counting()));

            cells.forEach(cell -> {
                if (emptyCellCountPerColumn.containsKey(cell.getColumnIndex())) {
                    emptyCellsAmountInColumnPerCell.put(cell, emptyCellCountPerColumn.get(cell.getColumnIndex()));
                }
            });
        });

        // one feature per threshold up to the largest empty-cell count; cells take a prefix of this list
        emptyCellsAmountInColumnPerCell.values().stream().max(Long::compareTo).ifPresent(maxEmptyCellCount -> {
            // The list is sized from the maximum over the whole document, so every stored count
            // fits within its length and the prefix taken in extract stays in bounds.
            featureList = new ArrayList<>(maxEmptyCellCount.intValue());

            for (int i = 1; i <= maxEmptyCellCount.intValue(); i++) {
                final Feature feature = new Feature(FEATURE_NAME + "_" + i, 1.0);
                featureList.add(feature);
            }
        });


    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        final Cell focusCell = FeatureExtractorsUtils.getFocusCell(document, element);

        if (emptyCellsAmountInColumnPerCell.containsKey(focusCell)) {
            // subList returns a view backed by the shared list, which the completion hook clears,
            // so the result is only valid while the current document's list is unchanged.
            return featureList.subList(0, emptyCellsAmountInColumnPerCell.get(focusCell).intValue());
        }

        return Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureList.clear();
        emptyCellsAmountInColumnPerCell.clear();
    }

    private List<Feature> getEmptyCellFeatures(final Cell cell) {
        // Takes the same prefix as extract but skips the containsKey check, so the cell must
        // already have an entry.
        return featureList.subList(0, emptyCellsAmountInColumnPerCell.get(cell).intValue());
    }
}
