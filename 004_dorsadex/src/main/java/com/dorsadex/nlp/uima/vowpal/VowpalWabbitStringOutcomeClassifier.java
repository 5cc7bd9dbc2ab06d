/*
 * Lets a Vowpal Wabbit classifier be scored with feature lists and return scores keyed by string
 * label. The feature list is encoded into name/number pairs and rendered as one text example line.
 * The wrapped classifier scores that line, and its integer outcome keys are decoded back to labels
 * through the outcome encoder.
 */
package com.dorsadex.nlp.uima.vowpal;

import com.dorsadex.mlbridge.ml.classifier.BaseClassifier;
import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.mlbridge.ml.codec.outcome.OutcomeEncoder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VowpalWabbitStringOutcomeClassifier extends BaseClassifier<List<NameNumber>, String, Integer> {

    private final VowpalWabbitClassifier classifier;

    public VowpalWabbitStringOutcomeClassifier(VowpalWabbitClassifier classifier, OutcomeEncoder<String, Integer> outcomeEncoder, FeaturesEncoder<List<NameNumber>> featuresEncoder) {
        super(featuresEncoder, outcomeEncoder);
        this.classifier = classifier;
    }

    @Override
    public Map<String, Double> score(List<Feature> features) {
        List<NameNumber> encoded = featuresEncoder.encodeAll(features);
        // The line begins with a fixed "1" label and the "|" separator, so it has the form of a
        // labelled example even at scoring time.
        StringBuilder sb = new StringBuilder("1 |");
        for (NameNumber nameNumber : encoded) {
            String featureName = nameNumber.getName();
            Number featureWeight = nameNumber.getNumber();
            // A weight of null or one is written as the bare name, and a weight of zero drops the
            // feature. Any other weight is written as name:weight. For example, pairs (a, 1), (b,
            // 0) and (c, 0.5) give "1 | a c:0.5".
            if ((featureWeight == null) || VowpalUtils.isEqualsToOne(featureWeight.doubleValue())) {
                sb.append(' ').append(featureName);
            } else if (VowpalUtils.isEqualsToZero(featureWeight.doubleValue())) {
                // do not even add ' ' sign to file when feature value equals ZERO
            } else {
                sb.append(' ').append(featureName).append(':').append(featureWeight.toString());
            }
        }
        return score(sb.toString());
    }

    public Map<String, Double> score(String vectorText) {
        Map<Integer, Double> scoreEncodedOutcomes = classifier.score(vectorText);
        Map<String, Double> scoreDecodedOutcomes = new HashMap<>();
        for (Map.Entry<Integer, Double> entry : scoreEncodedOutcomes.entrySet()) {
            // If two codes decode to the same label, or both to null, they share one key and only
            // the later score is kept in the HashMap.
            String label = outcomeEncoder.decode(entry.getKey());
            Double score = entry.getValue();
            scoreDecodedOutcomes.put(label, score);
        }
        return scoreDecodedOutcomes;
    }
}
