/*
 * Picks in each cell the last line whose trimmed text Utilities.isTextNumber accepts, so the base
 * class flags it with IsLastNumLineInCell at weight 1.0.
 */
package com.dorsadex.nlp.uima.fe.cell.lineFEs;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;

import java.util.Collection;
import java.util.Optional;

@FeatureName(IsLastNumericLineInCellFE.FEATURE_NAME)
public class IsLastNumericLineInCellFE<T extends Element> extends BaseNumericLineInCellFE<T> {
    public static final String FEATURE_NAME = "IsLastNumLineInCell";
    public static final Feature FEATURE = new Feature(FEATURE_NAME, 1.0);

    @Override
    protected Optional<Line> getNumLine(Collection<Line> lines) {
        // Reducing to the second argument leaves the final numeric line in collection order; no
        // numeric line gives an empty Optional.
        return lines.stream()
                .filter(line -> Utilities.isTextNumber(line.getText().trim()))
                .reduce((line1, line2) -> line2);
    }

    @Override
    protected Feature getPositiveFeature() {
        return FEATURE;
    }

}
