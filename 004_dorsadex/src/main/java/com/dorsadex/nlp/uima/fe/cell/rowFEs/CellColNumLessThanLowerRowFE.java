package com.dorsadex.nlp.uima.fe.cell.rowFEs;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collections;
import java.util.List;

/**
 * Feature is on cell level, the cells of a row that has less columns than the row below it get the feature.
 * E.g.
 * Row1: col1, col2 <-- has the feature
 * Row2: col1, col2, col3
 */
@FeatureName(CellColNumLessThanLowerRowFE.FEATURE_NAME)
public class CellColNumLessThanLowerRowFE<T extends Element> extends AbstractCellColNumLessThanInNeighborRowFE<T> {

    public static final String FEATURE_NAME = "CellColNumLessThanLowerRow";

    private final static List<Feature> EXTRACTED_FEATURES = Collections.singletonList(new Feature(FEATURE_NAME, 1));

    @Override
    protected List<Cell> getCellsWithFeature(List<Cell> previousRowCells, List<Cell> currentRowCells) {
        // Only strictly fewer cells count, so rows of equal size mark nothing. The last row of a
        // table is never the previous row, so it never gets this feature.
        if (previousRowCells.size() < currentRowCells.size()) {
            return previousRowCells;
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    protected List<Feature> getFeaturesForCell() {
        return EXTRACTED_FEATURES;
    }
}
