/*
 * Emits, for each focus element lying inside a table, one feature giving that table's column
 * count, taken as one more than the highest cell column index. onInit registers the element, table
 * and cell relations and creates the per-table map. onDocumentStart fills the map once per
 * document, extract only reads it, and onDocumentComplete empties it, so the calls must run in
 * that order for every document.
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
import java.util.Map;

/**
 * Feature extractor sets cell total number of columns in table feature.</br>
 * Also identifies FE as feature "TotalColumnsInTable"<b>=N</b>, where <code>N</code> is number of columns in table.</br>
 */
@DependsOn({Table.class, Cell.class})
@FeatureName(CellTotalColumnsInTableFE.FEATURE_NAME)
public class CellTotalColumnsInTableFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "TotalColumnsInTable";

    // Holds one feature per table for the current document, shared by every focus element in that
    // table; tables without cells get no entry.
    private transient Map<Table, Feature> featurePerTable;

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> focusElementType) {
        featurePerTable = new HashMap<>();

        // Registers the relations this extractor later queries: the table around a focus element
        // for extract, and the cells inside a table for onDocumentStart.
        builder.covering(focusElementType, Table.class);

        builder.covered(Table.class, focusElementType);
        builder.covered(Cell.class, Table.class);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusElementType) {
        document.findAllCovered(Table.class, Cell.class).forEach((t, cells) -> {
            // Empty tables are skipped so that extract returns nothing for them instead of a count
            // of 1.
            if (!cells.isEmpty()) {
                int totalColumns = computeTotalColumns(cells);
                featurePerTable.put(t, new Feature(FEATURE_NAME + "=" + totalColumns, 1.0));
            }
        });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        Table table = FeatureExtractorsUtils.getFocusTable(document, element);
        // A missing focus table and a table without an entry both give an empty list.
        return (table != null && featurePerTable.containsKey(table)) ? Collections.singletonList(featurePerTable.get(table)) : Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featurePerTable.clear();
    }

    private static int computeTotalColumns(Collection<Cell> cells) {
        // The count is the highest index plus one, so gaps still count: cells in columns 0, 1 and
        // 3 give 1 + 3 = 4. The only caller passes non-empty collections.
        return 1 + cells.stream()
                .map(Cell::getColumnIndex)
                .max(Integer::compareTo)
                .orElse(0);
    }
}
