package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

/**
 * <code>BaseNCharsFE</code> is a base class to extract n chars from element to form
 * a feature.
 * The base class counts chars. If the trimmed text of an element is
 * shorter than the number of characters then no feature is produced.
 *
 * @param <F> type of the focus element
 */
public abstract class BaseNCharsFE<F extends Element> implements FeatureExtractor<F> {
    /**
     * Minimum trimmed length; zero or a negative value lets every element through, including blank
     * ones.
     */
    protected int numOfChars;

    public BaseNCharsFE(int numberOfChars) {
        this.numOfChars = numberOfChars;
    }


    @Override
    public Collection<Feature> extract(Document document, F element) {
        // Length is measured after trimming, so " ab " counts as 2 characters.
        String tokenText = element.getText().trim();
        if (tokenText.length() < numOfChars) {
            return Collections.emptyList();
        }

        String featureName = getFeatureName(tokenText);
        // The subclass supplies the whole name; the value is always 1.
        return Collections.singletonList(new Feature(featureName, 1));
    }

    /**
     * This abstract method is called only during the extract feature functionality that is the token text was checked
     * on the feature presence. This method is kind of hook that adds additional feature characteristic to
     * the feature name.
     *
     * @param tokenText token text for feature extracting
     * @return Extracted feature /feature name
     */
    protected abstract String getFeatureName(String tokenText);
}
