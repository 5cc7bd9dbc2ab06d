/*
 * Reports the index of the first uppercase character in an element's trimmed text as one feature,
 * "FstCapCharPos=<index>", with weight 1.0. If no character is uppercase it returns nothing.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

@FeatureName(FirstCapitalCharPositionFE.FEATURE_NAME)
public class FirstCapitalCharPositionFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "FstCapCharPos";

    @Override
    public Collection<Feature> extract(Document document, F element) {
        // Positions count from the trimmed text, so "  aB" gives index 1, not 3.
        final String text = element.getText().trim();

        final int firstCapitalPosition = findFirstCapitalPosition(text);
        if (firstCapitalPosition >= 0) {
            return Collections.singletonList(
                    new Feature(StringUtils.join(FEATURE_NAME, "=", firstCapitalPosition), 1.0)
            );
        } else {
            return Collections.emptyList();
        }
    }

    private static int findFirstCapitalPosition(String text) {
        for (int i = 0; i < text.length(); ++i) {
            // Character.isUpperCase accepts any Unicode uppercase character, which is wider than
            // an A–Z test. The -1 below means none was found.
            if (Character.isUpperCase(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }
}
