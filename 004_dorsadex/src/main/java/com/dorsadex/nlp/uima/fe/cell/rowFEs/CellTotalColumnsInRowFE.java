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

/**
 * Generate feature for every focus element, showing how many cells the row of the element contains.
 * E.g.
 * Row1: col1, col2, col3
 * Row2: col1, col2, col3
 * will result in a TotalColumnsInRow=3 for every element within the same row.
 */
@FeatureName(CellTotalColumnsInRowFE.FEATURE_NAME)
@DependsOn({Cell.class, Row.class})
public class CellTotalColumnsInRowFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "TotalColumnsInRow";

    @OnInit
    public void onInit(CacheBuilder builder, Class<F> focusElementCls) {
        builder.covered(Row.class, focusElementCls);
        builder.covering(focusElementCls, Row.class);
        builder.covered(Cell.class, Row.class);
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {
        // Elements outside any row get no feature.
        Row focusRow = FeatureExtractorsUtils.getFocusRow(document, element);
        if (focusRow == null) {
            return Collections.emptyList();
        }

        // The value counts the cells covered by the row, whatever their column indices are.
        int cellNum = document.findCovered(Cell.class, focusRow).size();

        // A row without cells gives no feature rather than TotalColumnsInRow=0.
        if (cellNum == 0) {
            return Collections.emptyList();
        }

        String featureName = FEATURE_NAME + "=" + cellNum;
        Feature feature = new Feature(featureName, 1);
        return Collections.singletonList(feature);
    }
}
