/*
 * Emits one IsNumberIncluded feature for a focus element whose text contains a digit. onInit
 * compiles the pattern and builds the singleton result list, so extract needs onInit to have run
 * first.
 */
package com.dorsadex.vds.nlp.uima.fe.sentence.position;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

@FeatureName(IsNumberIncludedFE.FEATURE_NAME)
public class IsNumberIncludedFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "IsNumberIncluded";
    public static final String FEATURE_VALUE_DELIMITER = "=";
    /**
     * Used with matches(), which must cover the whole text; the surrounding .* let a digit stand
     * anywhere, so "A12" matches and "abc" does not. Without the DOTALL flag '.' does not match
     * line terminators, so text with a line break does not match.
     */
    private static final String SINGLE_DIGIT_REGEX = ".*\\d.*";
    private static final Feature FEATURE = new Feature(FEATURE_NAME, 1.0);
    private transient Pattern singleDigitPattern;
    private transient List<Feature> features;

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<T> focusType) {
        singleDigitPattern = Pattern.compile(SINGLE_DIGIT_REGEX);
        features = Collections.singletonList(FEATURE);
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        if (singleDigitPattern.matcher(element.getText()).matches()) {
            return features;
        }
        return Collections.emptyList();
    }
}
