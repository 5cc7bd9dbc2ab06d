/*
 * Emits, for a focus element inside a table, the percentage of that table's cells whose text
 * repeats another cell's text. onDocumentStart computes one whole-number percentage per table from
 * the table-to-cells lookup. extract finds the element's table and reads its value, and
 * onDocumentComplete clears the map.
 */
package com.dorsadex.nlp.uima.fe.cell.tableFEs;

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

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Feature extractor sets the repeated cell ratio in table feature.</br>
 * Also identifies FE as feature "RNECRIT=N", where <code>N</code> is the percentage of repeated cell texts among all cells in table.</br>
 * For an empty table returns empty Collection of {@link Feature}.
 */
@DependsOn({Table.class, Cell.class})
@FeatureName(RepeatedCellRatioInTableFE.FEATURE_NAME)
public class RepeatedCellRatioInTableFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "RNECRIT";
    public static final String FEATURE_VALUE_DELIMITER = "=";

    // A null value marks a table without cells. extract treats it the same as a missing table.
    private transient Map<Table, Integer> cellRatioPerTable;

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> focusElementType) {
        builder.covered(Cell.class, Table.class);
        builder.covered(Table.class, focusElementType);
        builder.covering(focusElementType, Table.class);
        this.cellRatioPerTable = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusElementType) {
        document.findAllCovered(Table.class, Cell.class).forEach((table, cells) -> {
            // Texts are compared exactly, with no trimming or case folding, so "A" and "a " count
            // as different.
            Set<String> uniqueCellTexts = new HashSet<>();
            cells.forEach(cell -> uniqueCellTexts.add(cell.getText()));
            int totalCellCount = cells.size();
            if (totalCellCount == 0) {
                // The guard avoids dividing by zero, and the HashMap accepts a null value.
                cellRatioPerTable.put(table, null);
                return;
            }
            // Repeats are total cells minus distinct texts. Texts A, A, B, B, C give (5 - 3) / 5 *
            // 100 = 40. intValue truncates, so 1 repeat among 3 cells gives 33.
            int cellRatio = Double.valueOf(((double) (totalCellCount - uniqueCellTexts.size()) / totalCellCount) * 100).intValue();
            cellRatioPerTable.put(table, cellRatio);
        });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        Table table = FeatureExtractorsUtils.getFocusTable(document, element);
        if (table == null) {
            return Collections.emptyList();
        }
        Integer cellRatio = cellRatioPerTable.get(table);
        if (cellRatio == null) {
            return Collections.emptyList();
        }
        // Joining a single element returns it unchanged, so a ratio of 40 yields "RNECRIT=40".
        return Collections.singletonList(new Feature(String.join(FEATURE_VALUE_DELIMITER, FEATURE_NAME) + FEATURE_VALUE_DELIMITER + cellRatio, 1.0));
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        cellRatioPerTable.clear();
    }
}
