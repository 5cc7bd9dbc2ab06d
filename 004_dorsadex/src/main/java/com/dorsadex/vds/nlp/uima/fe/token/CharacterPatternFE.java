/*
 * Emits one weight-1 feature "ChP=<shape>" for the trimmed text, where toCharacterPattern maps
 * runs of capitals, lowercase letters, digits, decimals and punctuation to fixed markers.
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

@FeatureName(CharacterPatternFE.FEATURE_NAME)
public class CharacterPatternFE<FOCUS_T extends Element> implements FeatureExtractor<FOCUS_T> {

    public static final String FEATURE_NAME = "ChP";

    @Override
    public Collection<Feature> extract(Document doc, FOCUS_T focus) {
        String text = focus.getText().trim();
        String val = toCharacterPattern(text).trim();

        String feature = StringUtils.join(new String[]{FEATURE_NAME, "=", val});
        return Collections.singletonList(new Feature(feature, 1d));
    }

    /**
     * The steps run in order, and each later step sees the earlier markers. For example, "Ab3.14"
     * becomes "X+b3.14", then "X+x+3.14", then "X+x+9+.9+", and finally "X+x+0+". The punctuation
     * class excludes $ and + so that the markers' plus signs survive, and a run such as "..."
     * collapses to a single "punct".
     */
    private static String toCharacterPattern(String word) {
        word = RegexpUtils.replaceAll(word, "[A-Z]+", "X+");
        word = RegexpUtils.replaceAll(word, "[a-z]+", "x+");
        word = RegexpUtils.replaceAll(word, "[0-9]+", "9+");
        word = word.replace("9+.9+", "0+");
        word = RegexpUtils.replaceAll(word, "[\\p{Punct}“”–…»«‘—’·&&[^\\$\\+]]+", "punct");

        return word;
    }
}
