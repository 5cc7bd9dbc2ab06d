package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

/**
 * Extracts the number of characters in {@link Element text} as feature.
 * <p>
 * Name of the feature: <b>NoC=&lt;feature&gt;</b> where &lt;feature&gt; is {@link Element text}
 * length ex. NoC=4 (John)
 */
@FeatureName("NoC")
public class NumberOfCharsFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "NoC";

    @Override
    public Collection<Feature> extract(final Document document, final F element) {
        // Length is counted after trimming, so " John " gives NoC=4, not 6.
        String text = element.getText().trim();

        // String.length() counts UTF-16 units, so a character outside the Basic Multilingual Plane
        // adds 2.
        return Collections.singletonList(new Feature(StringUtils.join(FEATURE_NAME, "=", text.length()), 1D));
    }
}
