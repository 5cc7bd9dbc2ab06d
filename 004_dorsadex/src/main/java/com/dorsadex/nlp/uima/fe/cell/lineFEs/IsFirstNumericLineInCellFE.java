/*
 * Picks in each cell the first line whose trimmed text Utilities.isTextNumber accepts, so the base
 * class flags it with IsFirstNumLineInCell at weight 1.0.
 */
package com.dorsadex.nlp.uima.fe.cell.lineFEs;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;

import java.util.Collection;
import java.util.Optional;

@FeatureName(IsFirstNumericLineInCellFE.FEATURE_NAME)
public class IsFirstNumericLineInCellFE<T extends Element> extends BaseNumericLineInCellFE<T> {
    public static final String FEATURE_NAME = "IsFirstNumLineInCell";
    public static final Feature FEATURE = new Feature(FEATURE_NAME, 1.0);

    @Override
    protected Optional<Line> getNumLine(Collection<Line> lines) {
        // findFirst follows the cell's line order; a cell with no numeric line gives an empty
        // Optional and nothing is flagged.
        return lines.stream()
                .filter(line -> Utilities.isTextNumber(line.getText().trim()))
                .findFirst();
    }

    @Override
    protected Feature getPositiveFeature() {
        return FEATURE;
    }

}
