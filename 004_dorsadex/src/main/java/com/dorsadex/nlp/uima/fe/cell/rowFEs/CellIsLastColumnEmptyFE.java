/*
 * Marks each row whose last cell, in the order findCovered returns, has blank text, and gives
 * focus elements in a marked row the EmptyLastColumnInRow feature with value 1. The rows are
 * collected once per document in onDocumentStart, looked up through the focus row in extract, and
 * cleared in onDocumentComplete.
 */
package com.dorsadex.nlp.uima.fe.cell.rowFEs;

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
import com.dorsadex.vds.sdk.api.nlp.model.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Feature is on row level, check if there is a row where last column is empty
 */
@FeatureName(CellIsLastColumnEmptyFE.FEATURE_NAME)
public class CellIsLastColumnEmptyFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "EmptyLastColumnInRow";

    /**
     * One immutable list is returned for every matching element.
     */
    private final static List<Feature> EXTRACTED_FEATURES = Collections.singletonList(new Feature(FEATURE_NAME, 1));

    /**
     * Filled per document in onDocumentStart and read by extract. It is created once in onInit.
     */
    private transient List<Row> rowsWithEmptyLastCell;

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> focusClass) {
        builder.covered(Cell.class, Row.class);
        builder.covered(Row.class, focusClass);
        builder.covering(focusClass, Row.class);

        rowsWithEmptyLastCell = new ArrayList<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusClass) {
        document.findAll(Row.class).forEach(row -> {
            List<Cell> cells = document.findCovered(Cell.class, row);
            // A row with no cells has no last cell and is never marked.
            if (cells.isEmpty()) {
                return;
            }

            // StringUtils.isBlank treats null, empty and whitespace-only text as empty. A row with
            // cells "A" and "  " is marked.
            if (StringUtils.isBlank(cells.get(cells.size() - 1).getText())) {
                rowsWithEmptyLastCell.add(row);
            }
        });
    }

    @Override
    public List<Feature> extract(Document document, T focusElement) {

        Row focusRow = FeatureExtractorsUtils.getFocusRow(document, focusElement);
        // Uses a linear scan that relies on Row equality.
        if (rowsWithEmptyLastCell.contains(focusRow)) {
            return EXTRACTED_FEATURES;
        } else {
            return Collections.emptyList();
        }
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        // Without this, rows from a previous document would stay marked.
        rowsWithEmptyLastCell.clear();
    }
}
