/*
 * Emits one cellNotInHeader feature for a focus element whose enclosing cell has a row index other
 * than 0, treating row 0 as the header. onInit registers the cell-focus caches in both directions
 * and builds the singleton list that extract returns on every hit.
 */
package com.dorsadex.vds.nlp.uima.fe.cell.row;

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

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@DependsOn(Cell.class)
@FeatureName(CellNotInHeaderFE.FEATURE_NAME)
public class CellNotInHeaderFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "cellNotInHeader";

    private transient List<Feature> extractedFeatures;

    @OnInit
    public void onInit(final CacheBuilder cacheBuilder, Class<F> focusType) {
        cacheBuilder.covered(Cell.class, focusType);
        cacheBuilder.covering(focusType, Cell.class);
        extractedFeatures = Collections.singletonList(new Feature(FEATURE_NAME, 1.0));
    }

    @Override
    public Collection<Feature> extract(final Document document, final F element) {
        final Cell cell = FeatureExtractorsUtils.getFocusCell(document, element);

        // An element outside any cell gets nothing, as does one in row 0; an element in a cell at
        // row 2 gets the feature.
        if (cell == null || cell.getRowIndex() == 0) {
            return Collections.emptyList();
        }

        return extractedFeatures;
    }
}
