/*
 * For each focus element inside a table cell, counts how often its trimmed text occurs as a
 * substring in the trimmed texts of all cells in the same column, and emits "CAARIC_" + text + "="
 * + count. onDocumentStart groups each table's cells by column index and builds one feature per
 * focus element. extract only reads the map, and onDocumentComplete clears it.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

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
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Feature extractor sets the element's text repeated frequency in column feature.</br>
 * Also identifies FE as feature "CAARIC_X=N", where <code>X</code> is element text and
 * <code>N</code> is number of occurrences of element text in column.
 */
@DependsOn({Table.class, Cell.class})
@FeatureName(CellAnyElementRepeatedInColumnFE.FEATURE_NAME)
public class CellAnyElementRepeatedInColumnFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "CAARIC";

    // Later puts overwrite earlier ones, so an element reached through several cells keeps the
    // last feature computed.
    private transient Map<T, Feature> featuresPerFocusElement;

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> focusElementType) {
        builder.covered(Cell.class, Table.class);
        builder.covered(focusElementType, Cell.class);

        featuresPerFocusElement = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusElementType) {
        document.findAll(Table.class).forEach(table -> {
            Map<Integer, List<Cell>> cellsPerColumn = groupCellsByColumn(document, table);
            cellsPerColumn.values().forEach(cells -> {
                // The trimmed column texts are built once per column and reused for every cell in
                // it.
                List<String> cellTexts = getTrimmedTexts(cells);
                cells.forEach(cell -> {
                    // When the focus type is Cell or a subtype, the cell itself is the focus
                    // element and is cast to T. Otherwise each focus element inside the cell gets
                    // its own feature.
                    if (Cell.class.isAssignableFrom(focusElementType)) {
                        featuresPerFocusElement.put((T) cell, buildFeature(cellTexts, (T) cell));
                    } else {
                        for (T element : document.findCovered(focusElementType, cell)) {
                            featuresPerFocusElement.put(element, buildFeature(cellTexts, element));
                        }
                    }
                });
            });
        });
    }

    private static Map<Integer, List<Cell>> groupCellsByColumn(Document document, Table table) {
        return document.findCovered(Cell.class, table).stream()
                .collect(Collectors.groupingBy(Cell::getColumnIndex, Collectors.toList()));
    }

    private static List<String> getTrimmedTexts(List<Cell> cells) {
        return cells.stream().map(Element::getText).map(String::trim).collect(Collectors.toList());
    }

    @Override
    public List<Feature> extract(Document document, T element) {
        return featuresPerFocusElement.containsKey(element)
                ? Collections.singletonList(featuresPerFocusElement.get(element))
                : Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featuresPerFocusElement.clear();
    }

    private Feature buildFeature(List<String> cellTexts, T focusElement) {
        String trimmedText = focusElement.getText().trim();
        // Column texts "10", "100" and "5" with the element text "10" give 1 + 1 + 0 = 2, so the
        // feature is "CAARIC_10=2".
        return new Feature(FEATURE_NAME + "_" + trimmedText + "=" + countOccurrences(cellTexts, trimmedText), 1.0);
    }

    private static Integer countOccurrences(List<String> cellTexts, String trimmedText) {
        int count = 0;
        for (String cellText : cellTexts) {
            // countMatches counts non-overlapping occurrences ("aa" in "aaaa" counts 2) and
            // returns 0 for empty text. The element's own cell is included in the count.
            count += StringUtils.countMatches(cellText, trimmedText);
        }
        return count;
    }
}
