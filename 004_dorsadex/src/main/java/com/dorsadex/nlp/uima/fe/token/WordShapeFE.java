package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

@FeatureName("WShp")
public class WordShapeFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "WShp";

    @Override
    public Collection<Feature> extract(final Document document, final T element) {

        String text = element.getText().trim();

        return Collections.singletonList(new Feature(StringUtils.join(FEATURE_NAME, "=", computeWordShape(text)), 1D));
    }

    private static String computeWordShape(String text) {
        /*
            computes word shapes in the following way:
            - it replaces all uppercase letters with "X", e.g. "IBM" -> "XXX"
            - it replaces all lowercase letters with "x", e.g. "amazing" -> "xxxxxxx"
            - it replaces all numbers with "0", e.g. "33" -> "00"
            - it replaces all punctuation items with "punct", e.g. "&" -> "punct"
         */
        final String capsReplaced = RegexpUtils.replaceAll(text, "[A-Z]", "X");
        // Only ASCII ranges are replaced, so letters like "É" and non-ASCII digits pass through
        // unchanged.
        final String smallReplaced = RegexpUtils.replaceAll(capsReplaced, "[a-z]", "x");
        final String numberReplaced = RegexpUtils.replaceAll(smallReplaced, "[0-9]", "0");

        // Must run after the [a-z] pass, since "punct" is lowercase and would otherwise become
        // "xxxxx". $, + and . are excluded, so "U.S.A." gives "X.X.X." and a run such as "!!"
        // collapses into one "punct".
        return RegexpUtils.replaceAll(numberReplaced, "[\\p{Punct}“”–…»«‘—’·&&[^\\$\\+\\.]]+", "punct");
    }
}
