package com.dorsadex.nlp.uima.fe.cell.rowFEs;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collections;
import java.util.List;

/**
 * Feature is on cell level, the cells of a row that has less columns than the row above it get the feature.
 * E.g.
 * Row1: col1, col2, col3
 * Row2: col1, col2        <-- has the feature
 */
@FeatureName(CellColNumLessThanUpperRowFE.FEATURE_NAME)
public class CellColNumLessThanUpperRowFE<T extends Element> extends AbstractCellColNumLessThanInNeighborRowFE<T> {

    public static final String FEATURE_NAME = "CellColNumLessThanUpperRow";

    private final static List<Feature> EXTRACTED_FEATURES = Collections.singletonList(new Feature(FEATURE_NAME, 1));

    @Override
    protected List<Cell> getCellsWithFeature(List<Cell> previousRowCells, List<Cell> currentRowCells) {
        // Only strictly fewer cells count, so rows of equal size mark nothing. The first row of a
        // table is never the current row, so it never gets this feature.
        if (currentRowCells.size() < previousRowCells.size()) {
            return currentRowCells;
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    protected List<Feature> getFeaturesForCell() {
        return EXTRACTED_FEATURES;
    }
}
