/*
 * Emits one feature per element with weight 1.0. The name is the element's lower-cased text after
 * two RegexpUtils.replaceAll passes, first pattern [0-9] with replacement 1, then REGEX_NUMBER
 * with replacement _NUM_, and is prefixed by FEATURE_NAME and '='.
 */
package com.dorsadex.nlp.uima.fe;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

@FeatureName(NumberSpecialTokenLowerCaseFE.FEATURE_NAME)
public class NumberSpecialTokenLowerCaseFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "lowcase-numbertoken[0]";
    /**
     * The dot is unescaped, so in regex terms it matches any one character between the
     * digit-and-comma run and the trailing digits.
     */
    private static final String REGEX_NUMBER = "\\b[\\d,]+.?\\d*\\b";

    @Override
    public Collection<Feature> extract(Document document, F element) {
        String lowerText = element.getText().toLowerCase();
        // Every digit becomes 1 before the number pass, so texts differing only in their digits
        // end up identical.
        lowerText = RegexpUtils.replaceAll(lowerText, "[0-9]", "1");
        lowerText = RegexpUtils.replaceAll(lowerText, REGEX_NUMBER, "_NUM_");
        final String featureName = FEATURE_NAME + '=' + lowerText;
        return Collections.singletonList(new Feature(featureName, 1.0D));
    }
}
