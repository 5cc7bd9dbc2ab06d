/*
 * Emits, for a focus element inside a table, the width of the widest cell in that table, where a
 * cell's width is the span from its first to its last non-empty character in the document text.
 * onDocumentStart measures every cell once and stores one optional maximum per table. extract
 * looks up the first table found around the element, and onDocumentComplete clears the map.
 */
package com.dorsadex.nlp.uima.fe.cell.tableFEs;

import com.dorsadex.nlp.uima.util.ElementExtractorUtil;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Feature extractor provides max cell size in table feature.</br>
 * Also identifies FE as feature "MaxCellSizeInTable=N", where <code>N</code> is maximum width of cells in table.</br>
 * For an empty table or absence of cells in table returns empty list of {@link Feature}.
 */
@FeatureName(MaxCellSizeInTableFE.FEATURE_NAME)
@DependsOn(value = {Cell.class, Table.class})
public class MaxCellSizeInTableFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "MaxCellSizeInTable";
    public static final String FEATURE_NAME_DELIMITER = "=";
    // The value is empty when a table has no cells, because max over an empty stream is empty;
    // extract returns no feature then, which keeps "no cells" apart from a real width of 0.
    private transient Map<Table, Optional<Integer>> maxCellSizePerTable;

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> focusElementType) {
        this.maxCellSizePerTable = new HashMap<>();
        builder.covered(Cell.class, Table.class);
        builder.covered(Table.class, focusElementType);
        builder.covering(focusElementType, Table.class);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document) {
        // Each document builds a new map that replaces the old one. Its keys come from a map's
        // entry set, so toMap never sees a duplicate key.
        this.maxCellSizePerTable = document.findAllCovered(Table.class, Cell.class).entrySet()
                .stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> entry.getValue().stream().map(cell -> computeCellSize(document, cell)).max(Comparator.comparingInt(size -> size))
                ));
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        Iterator<Table> focusTables = ElementExtractorUtil.findAllFocusElements(document, Table.class, element).iterator();
        // Exits early when the document has no tables or the element sits in no table.
        if (maxCellSizePerTable.isEmpty() || !focusTables.hasNext()) {
            return Collections.emptyList();
        }
        // If several tables surround the element, only the first one returned is used.
        Table table = focusTables.next();
        Optional<Integer> maxCellSize = maxCellSizePerTable.get(table);
        if (!maxCellSize.isPresent()) {
            return Collections.emptyList();
        }
        // A maximum width of 12 yields the feature "MaxCellSizeInTable=12".
        Feature feature = new Feature(FEATURE_NAME + FEATURE_NAME_DELIMITER + maxCellSize.orElse(0), 1d);
        return Collections.singletonList(feature);
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        maxCellSizePerTable.clear();
    }

    /**
     * Returns the size of a cell: number of characters from its first non empty char position to its last one.</br>
     * Returns 0 if no such range is found.
     */
    private static int computeCellSize(Document document, Cell cell) {
        String text = document.getText();
        // The search runs forward from the cell's begin offset, and a negative result means no
        // non-empty character was found.
        int startIndex = FeatureExtractorsUtils.getIndexOfFollowingNonEmptyChar(text, cell.getBegin());

        if (startIndex < 0) {
            return 0;
        }
        // The search runs backward from the cell's end offset to find the last non-empty
        // character.
        int endIndex = FeatureExtractorsUtils.getIndexOfPreviousNonEmptyChar(text, cell.getEnd());

        // Non-empty characters at offsets 10 and 14 give 14 + 1 - 10 = 5. If the backward index
        // falls before the start index, the width is 0 rather than negative.
        return endIndex + 1 >= startIndex ? endIndex + 1 - startIndex : 0;
    }
}
