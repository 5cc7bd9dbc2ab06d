/*
 * Emits one feature per focus element: the trimmed text goes through Utilities.getX1x2N3Pattern,
 * and the returned pattern is prefixed with "X1x2N3=" and given weight 1. The document argument is
 * not read.
 */
package com.dorsadex.vds.nlp.uima.fe.token;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

@FeatureName(CharPatternX1x2N3FE.FEATURE_NAME)
public class CharPatternX1x2N3FE<FOCUS_T extends Element> implements FeatureExtractor<FOCUS_T> {

    public static final String FEATURE_NAME = "X1x2N3";

    @Override
    public Collection<Feature> extract(Document doc, FOCUS_T focus) {

        String text = focus.getText().trim();
        String val = Utilities.getX1x2N3Pattern(text);
        // StringUtils.join with no separator concatenates the parts, and a null pattern becomes an
        // empty string, which gives "X1x2N3=".
        String feature = StringUtils.join(new String[]{FEATURE_NAME, "=", val});
        return Collections.singletonList(new Feature(feature, 1d));
    }

}
