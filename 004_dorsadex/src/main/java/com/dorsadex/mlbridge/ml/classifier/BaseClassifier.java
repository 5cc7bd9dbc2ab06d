/*
 * Stores the features and outcome encoders given at construction and returns them unchanged
 * through both getters, so subclasses only implement score. The fields are final, so a classifier
 * keeps the same encoders for its whole life.
 */
package com.dorsadex.mlbridge.ml.classifier;

import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.mlbridge.ml.codec.outcome.OutcomeEncoder;

/**
 * Holds the encoders a classifier was trained with; subclasses score with their model.
 */
public abstract class BaseClassifier<EF, O, EO> implements Classifier<O> {

    protected final FeaturesEncoder<EF> featuresEncoder;
    protected final OutcomeEncoder<O, EO> outcomeEncoder;

    protected BaseClassifier(FeaturesEncoder<EF> featuresEncoder, OutcomeEncoder<O, EO> outcomeEncoder) {
        this.featuresEncoder = featuresEncoder;
        this.outcomeEncoder = outcomeEncoder;
    }

    @Override
    public FeaturesEncoder<EF> getFeatureEncoder() {
        return featuresEncoder;
    }

    @Override
    public OutcomeEncoder<O, EO> getOutcomeEncoder() {
        return outcomeEncoder;
    }
}
