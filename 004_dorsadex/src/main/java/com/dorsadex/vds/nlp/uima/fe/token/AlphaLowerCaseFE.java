/*
 * Turns the focus element's text into one weight-1 feature "AlpLC=<letters>", where the letters
 * are the text lowercased with everything outside a-z removed.
 */
package com.dorsadex.vds.nlp.uima.fe.token;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

@FeatureName(AlphaLowerCaseFE.FEATURE_NAME)
public class AlphaLowerCaseFE<FOCUS_T extends Element> implements FeatureExtractor<FOCUS_T> {

    public static final String FEATURE_NAME = "AlpLC";

    @Override
    public Collection<Feature> extract(Document doc, FOCUS_T focus) {
        // Lowercasing before filtering keeps capitals: "Hello-World 42" gives "helloworld", and
        // text with no Latin letters gives the feature "AlpLC=".
        String val = RegexpUtils.replaceAll(focus.getText().toLowerCase(), "[^a-z]", "").trim();
        String feature = StringUtils.join(new String[]{FEATURE_NAME, "=", val});
        return Collections.singletonList(new Feature(feature, 1d));
    }
}
