/*
 * Gives an element the feature EmpCll with value 1 when its focus cell's text is blank; unlike the
 * cached extractors, it keeps no per-document state and decides on every call.
 */
package com.dorsadex.nlp.uima.fe.cell.typeFEs;

import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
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

import org.apache.commons.lang3.StringUtils;

/**
 * Text independent feature extractor.
 * If the focus {@link Cell} of an element has blank text, following feature will be returned: [EmpCll]
 *
 */
@FeatureName(value = CellTypeEmptyCellFE.FEATURE_NAME)
public class CellTypeEmptyCellFE<F extends Element> implements FeatureExtractor<F> {
    public static final String FEATURE_NAME = "EmpCll";

    private transient List<Feature> extractedFeatures;

    @OnInit
    public void onInit(CacheBuilder cb, Class<F> elementType) {
        cb.covering(elementType, Cell.class);
        cb.covered(Cell.class, elementType);

        // Created in the init hook, so extract must not run before it.
        extractedFeatures = Collections.singletonList(new Feature(FEATURE_NAME, 1D));
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {
        Cell cell = FeatureExtractorsUtils.getFocusCell(document, element);

        // An element with no focus cell gets no feature instead of failing on getText.
        if (cell == null) {
            return Collections.emptyList();
        }

        String cellText = cell.getText();

        // isBlank counts null, the empty string and whitespace-only text such as '  ' as blank.
        if (StringUtils.isBlank(cellText)) {
            return extractedFeatures;
        }

        // Any non-whitespace character, e.g. '-', makes the cell non-empty.
        return Collections.emptyList();
    }
}
