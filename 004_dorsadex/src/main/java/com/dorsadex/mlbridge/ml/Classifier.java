/*
 * Defines scoring as a map from each outcome to its score for one feature list, and exposes the
 * features and outcome encoders the classifier holds.
 */
package com.dorsadex.mlbridge.ml;

import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.mlbridge.ml.codec.outcome.OutcomeEncoder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.util.List;
import java.util.Map;

/**
 * Scores features: one score per outcome.
 */
public interface Classifier<O> {

    Map<O, Double> score(List<Feature> features);

    FeaturesEncoder<?> getFeatureEncoder();

    OutcomeEncoder<O, ?> getOutcomeEncoder();
}
