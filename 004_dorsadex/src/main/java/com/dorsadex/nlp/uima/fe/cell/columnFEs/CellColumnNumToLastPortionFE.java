/*
 * Describes how far a cell's column lies from the table's last column, as a fraction of the
 * largest column index rounded to one decimal. For example, index 1 of max 4 gives 3/4 = 0.75,
 * rounded half up to CellColNumToLastPortion=0.8.
 */
package com.dorsadex.nlp.uima.fe.cell.columnFEs;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.math.BigDecimal;
import java.math.RoundingMode;

@FeatureName("CellColNumToLastPortion")
public class CellColumnNumToLastPortionFE<T extends Element> extends AbstractCellColumnNumToPortionFE<T> {

    public static final String FEATURE_NAME = "CellColNumToLastPortion";

    @Override
    protected Feature createFeature(Cell cell, int maxColumnIndex) {
        final int columnIndex = cell.getColumnIndex();

        double portion = 0;
        // With a largest index of zero there is no span to divide by, so the portion stays 0 and
        // the name ends in =0.0.
        if (maxColumnIndex > 0) {
            portion = (double) (maxColumnIndex - columnIndex) / (double) maxColumnIndex;
        }

        final String valueText = BigDecimal.valueOf(portion).setScale(1, RoundingMode.HALF_UP).toString();

        final String featureName = String.join(FEATURE_VALUE_DELIMITER, FEATURE_NAME, valueText);

        return new Feature(featureName, 1.0);
    }

}
