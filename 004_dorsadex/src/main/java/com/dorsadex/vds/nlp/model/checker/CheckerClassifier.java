/*
 * Second-pass check on an entity prediction, given per-tag scores and a feature list. If the top
 * tag is N or O it skips the check. Otherwise it appends the tag scores as extra features and asks
 * a LibLinear string classifier whether the prediction is correct. The result is 1 for correct and
 * -1 for incorrect, and an empty Optional means no check was made.
 */
package com.dorsadex.vds.nlp.model.checker;

import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.nlp.uima.liblinear.LibLinearStringOutcomeClassifierBuilder;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckerClassifier {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public static final Integer CORRECT_OUTCOME_INTEGER_VALUE = 1;
    public static final Integer INCORRECT_OUTCOME_INTEGER_VALUE = -1;

    public static final String NEGATIVE_OUTCOME = "N";
    public static final String OUTSIDE_OUTCOME = "O";

    private Classifier<String> classifier;

    public CheckerClassifier(String model) throws IOException {
        this.classifier = new LibLinearStringOutcomeClassifierBuilder().loadClassifierFromTrainingDirectory(new File(model));
        logger.debug("Checker model classifier {} loaded", model);
    }

    protected CheckerClassifier(Classifier<String> classifier) {
        this.classifier = classifier;
    }

    /**
     * Mutates the caller's features list by appending one Feature per entityType entry, so the
     * list must be modifiable and reusing it across calls accumulates features.
     */
    public Optional<Integer> classify(Map<String, Double> entityType, List<Feature> features) {

        Optional<Map.Entry<String, Double>> maxBTagEntryOpt = entityType.entrySet().stream()
                .max(Map.Entry.comparingByValue());

        // An empty score map returns empty here, before findTopOutcome would throw on it.
        if (!maxBTagEntryOpt.isPresent()) {
            return Optional.empty();
        }

        // Example: {B-PER=0.7, O=0.2} has top tag B-PER and goes on to the classifier, while
        // {O=0.6, B-PER=0.3} returns empty.
        String topOutcome = findTopOutcome(entityType);
        if (NEGATIVE_OUTCOME.equals(topOutcome) || OUTSIDE_OUTCOME.equals(topOutcome)) {
            return Optional.empty();
        }


        entityType.forEach((key, value) -> features.add(new Feature(key, value)));

        Map<String, Double> scores = classifier.score(features);

        // orElseThrow fires only if the classifier returns an empty score map.
        Map.Entry<String, Double> probLable = scores.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .orElseThrow(() -> new SdkException("Failed to find max in scores"));

        String label = probLable.getKey();
        // Only the exact label S-correct counts as correct; any other top-scoring label becomes
        // -1.
        if ("S-correct".equals(label)) {
            return Optional.of(CORRECT_OUTCOME_INTEGER_VALUE);
        } else {
            return Optional.of(INCORRECT_OUTCOME_INTEGER_VALUE);
        }
    }

    private static String findTopOutcome(Map<String, Double> scores) {
        Map.Entry<String, Double> maxEntry = scores.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .orElseThrow(() -> new SdkException("Failed to find max in scores"));
        return maxEntry.getKey();
    }
}
