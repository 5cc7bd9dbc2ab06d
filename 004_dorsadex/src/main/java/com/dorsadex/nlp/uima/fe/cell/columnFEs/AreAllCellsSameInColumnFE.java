/*
 * Marks cells whose column, within one table, holds more than one cell and shows exactly one
 * distinct non-blank text. The document-start hook groups each table's cells by column index,
 * trims their texts and drops empty ones. When a single distinct text remains, it stores one
 * shared feature list for every cell of that column. extract resolves an element to its focus cell
 * and returns that list or an empty one, and the per-document map is cleared in the completion
 * hook.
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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

@DependsOn({Table.class, Cell.class})
@FeatureName("AreAllCellsSameInColumn")
public class AreAllCellsSameInColumnFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "AreAllCellsSameInColumn";

    private transient Map<Cell, List<Feature>> featuresPerCell;

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> type) {
        builder.covered(Cell.class, Table.class);
        builder.covered(Cell.class, type);
        builder.covering(type, Cell.class);

        featuresPerCell = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> elementType) {
        // One immutable list is shared by all marked cells, since the feature carries no per-cell
        // value.
        final List<Feature> featuresForCells = Collections.singletonList(new Feature(FEATURE_NAME, 1.0));

        document.findAll(Table.class).forEach(table -> {
            final Map<Integer, List<Cell>> cellsPerColumn =
                    document.findCovered(Cell.class, table)
                            .stream()
                            .collect(Collectors.groupingBy(Cell::getColumnIndex, Collectors.toList()));

            cellsPerColumn.values()
                    .stream()
                    .filter(collection -> {
                        // Single-cell columns are skipped, because a lone cell would be marked
                        // whenever its text is not blank.
                        if (collection.size() > 1) {
                            return true;
                        }
                        return false;
                    })
                    .forEach(cells -> {
                        // Blank texts are left out of the distinct set, so texts "USD", "USD " and
                        // "" give the set {USD}.
                        final Set<String> uniqueTexts = cells.stream().map(Cell::getText).map(String::trim).filter(StringUtils::isNotEmpty).collect(Collectors.toSet());

                        if (uniqueTexts.size() == 1) {
                            // Every cell of the column gets the feature, blank ones included, so
                            // in the example above the empty cell is marked too.
                            cells.forEach(cell -> featuresPerCell.put(cell, featuresForCells));
                        }
                    });
        });

    }

    @Override
    public List<Feature> extract(Document document, T element) {
        final Cell focusCell = FeatureExtractorsUtils.getFocusCell(document, element);
        // Cells of unmarked columns, and elements whose focus cell is not in the map, yield an
        // empty list.
        return featuresPerCell.getOrDefault(focusCell, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featuresPerCell.clear();
    }
}
