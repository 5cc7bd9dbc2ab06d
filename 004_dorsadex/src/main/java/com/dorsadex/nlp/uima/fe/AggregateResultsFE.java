/*
 * Combines several child feature extractors into one. extract runs each child on the same document
 * and element and concatenates their features into a new list. The constructor copies the children
 * into a LinkedHashSet, so they run in the order given and a duplicate child runs only once.
 */
package com.dorsadex.nlp.uima.fe;

import com.dorsadex.vds.nlp.fe.CompositeFeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@FeatureName(AggregateResultsFE.FEATURE_NAME)
public class AggregateResultsFE<E extends Element> implements CompositeFeatureExtractor<E, E> {

    public static final String FEATURE_NAME = "BND";
    private final Set<FeatureExtractor<E>> featureExtractors;


    public AggregateResultsFE(Set<FeatureExtractor<E>> featureExtractors) {
        this.featureExtractors = new LinkedHashSet<>(featureExtractors);
    }


    @Override
    public Collection<Feature> extract(Document document, E element) {
        List<Feature> features = new ArrayList<>();
        featureExtractors.forEach(fe -> features.addAll(fe.extract(document, element)));
        return features;
    }

    public Collection<FeatureExtractor<E>> getChildrenFeatureExtractors() {
        // This is the internal set itself, so adding or removing through it changes which children
        // extract runs.
        return featureExtractors;
    }
}
