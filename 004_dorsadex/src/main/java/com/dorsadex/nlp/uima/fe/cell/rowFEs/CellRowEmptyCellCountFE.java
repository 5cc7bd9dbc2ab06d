/*
 * Counts the blank cells in the focus element's row at each extract call and returns the count
 * inside the feature name. No state is kept between calls or documents.
 */
package com.dorsadex.nlp.uima.fe.cell.rowFEs;

import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Row;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

@FeatureName(CellRowEmptyCellCountFE.FEATURE_NAME)
@DependsOn({Cell.class, Row.class})
public class CellRowEmptyCellCountFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "CellRowEmptyCellCount";

    @OnInit
    public void onInit(CacheBuilder builder, Class<F> focusClass) {
        builder.covering(focusClass, Row.class);
        builder.covered(Row.class, focusClass);
        builder.covered(Cell.class, Row.class);
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {

        Row focusRow = FeatureExtractorsUtils.getFocusRow(document, element);
        // An element outside any row gets no feature.
        if (focusRow == null) {
            return Collections.emptyList();
        }

        // A cell counts as empty when its text is null, empty or whitespace only.
        long emptyCellCount = document.findCovered(Cell.class, focusRow).stream()
                .filter(cell -> StringUtils.isBlank(cell.getText()))
                .count();

        // Cells "x", "" and " " give "CellRowEmptyCellCount=2" with value 1. A row with no blank
        // cells still gets "CellRowEmptyCellCount=0".
        String featureName = FEATURE_NAME + "=" + emptyCellCount;
        Feature feature = new Feature(featureName, 1);
        return Collections.singletonList(feature);
    }
}
