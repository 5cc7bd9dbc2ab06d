/*
 * Turns every SubModelLabel in the document into features, one per category score, named
 * SubModel_modelId_category and weighted by that score. For example, model m1 scoring category A
 * at 0.8 gives SubModel_m1_A with weight 0.8. The element argument is not used, so every element
 * of a document gets the same features.
 */
package com.dorsadex.nlp.uima.fe;

import com.google.common.collect.Lists;
import com.dorsadex.nlp.automl.classification.SubModelLabel;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@FeatureName(SubModelClassificationResultFE.FEATURE_NAME)
public class SubModelClassificationResultFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "SubModel";

    @Override
    public Collection<Feature> extract(Document document, F element) {

        List<Feature> features = Lists.newArrayList();
        // This document-wide lookup is repeated on each extract call, since nothing is cached
        // between elements.
        Collection<SubModelLabel> subModelLabels = document.findAll(SubModelLabel.class);

        subModelLabels
                .forEach(subModelLabel -> {
                    Map<String, Double> categoriesScores = subModelLabel.getCategoriesScores();
                    ArrayList<Feature> subModelFeatures = new ArrayList<>(categoriesScores.size());
                    // Features follow the iteration order of the scores map returned by the label.
                    categoriesScores.forEach((category, score) -> subModelFeatures.add(
                            new Feature(String.join("_", FEATURE_NAME, subModelLabel.getModelId(), category), score)));
                    features.addAll(subModelFeatures);
                });

        return features;
    }
}
