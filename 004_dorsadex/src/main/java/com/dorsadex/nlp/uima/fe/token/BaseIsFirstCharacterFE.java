package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <code>BaseIsFirstCharacterFE</code> is a base class for extracting
 * features which are based on the condition of the first symbol of the text.
 * </p>
 * <p>
 * Examples can be the instant of a letter (is capital letter, or small letter)
 * or the instant of a specific symbol (number, bracket, punctuation, etc.).
 */
public abstract class BaseIsFirstCharacterFE<F extends Element> implements FeatureExtractor<F> {
    /**
     * Shared singleton list holding the one feature with value 1, created in onInit.
     */
    private transient List<Feature> extractedFeatures;

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<F> elementType) {
        String featureName = getFeatureName();
        this.extractedFeatures = Collections.singletonList(new Feature(featureName, 1d));
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {
        String text;
        List<Feature> features;

        // Blank or empty text yields no feature, which also keeps charAt(0) in range. The text is
        // not trimmed, so " A" is tested on the leading space.
        if (StringUtils.isNotBlank(text = element.getText()) && matchFirstCharacter(text.charAt(0))) {
            features = extractedFeatures;
        } else {
            features = Collections.emptyList();
        }

        return features;
    }

    /**
     * Returns feature name associated with the case
     *
     * @return Feature name
     */
    protected abstract String getFeatureName();

    /**
     * Checks the text symbol to fulfill the condition.
     *
     * @param firstChar First text symbol in question
     * @return True if fulfills the condition. False otherwise.
     */
    protected abstract boolean matchFirstCharacter(char firstChar);
}
