/*
 * Scores features with a trained liblinear model and returns one score per decoded string outcome.
 * Features are encoded with the shared features encoder. They are scored as probabilities when the
 * model supports them and as decision values otherwise. Each model label is then decoded back
 * through the outcome encoder.
 */
package com.dorsadex.nlp.uima.liblinear;

import com.google.common.collect.Maps;
import com.dorsadex.mlbridge.ml.classifier.BaseClassifier;
import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.mlbridge.ml.codec.outcome.OutcomeEncoder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import de.bwaldvogel.liblinear.FeatureNode;
import de.bwaldvogel.liblinear.Linear;
import de.bwaldvogel.liblinear.Model;

import java.util.List;
import java.util.Map;

public class LibLinearStringOutcomeClassifier extends BaseClassifier<FeatureNode[], String, Integer> {

    private final Model model;

    public LibLinearStringOutcomeClassifier( FeaturesEncoder<FeatureNode[]> featuresEncoder,
            OutcomeEncoder<String, Integer> outcomeEncoder, Model model ) {
        super(featuresEncoder, outcomeEncoder);
        this.model = model;
    }

    @Override
    public Map<String, Double> score( List<Feature> vdsFeatures ) {
        FeatureNode[] liblinearFeatures = featuresEncoder.encodeAll(vdsFeatures);
        // Scores are indexed in the order of model.getLabels(), which is why position i below
        // pairs with label i.
        int[] liblinearOutcomes = model.getLabels();
        double[] probabilities = new double[liblinearOutcomes.length];

        if (model.isProbabilityModel())
            Linear.predictProbability(model, liblinearFeatures, probabilities);
        else
            Linear.predictValues(model, liblinearFeatures, probabilities);

        // For binary models a zero second score is replaced by the negated first score.
        if (model.getNrClass() == 2 && probabilities[1] == 0)
            probabilities[1] = -probabilities[0];

        // For a binary decision model with first value 0.8, the result holds 0.8 for the first
        // label and -0.8 for the second.
        Map<String, Double> vdsClassification = Maps.newHashMap();
        for (int i = 0; i < liblinearOutcomes.length; i++) {
            final String vdsOutcome = outcomeEncoder.decode(liblinearOutcomes[i]);
            final double probability = probabilities[i];
            vdsClassification.put(vdsOutcome, probability);
        }

        return vdsClassification;
    }

}
