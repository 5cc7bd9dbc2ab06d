/*
 * Appends per-class weight options to a list of training arguments, unless an argument starting
 * with -w is already present. Each weight is inversely proportional to the number of documents
 * that carry its class. The counts come from the aggregator: the total of distinct documents, the
 * class set and the document count per class.
 */
package com.dorsadex.automl.search.heuristic.classification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassWeightsCalculator {
    private static final Logger logger = LoggerFactory.getLogger(ClassWeightsCalculator.class);
    private static final Pattern VALID_CLASS_LABEL_PATTERN = Pattern.compile("[a-z0-9_-]+", Pattern.CASE_INSENSITIVE);

    public List<String> updateTrainingArguments(List<String> trainingArguments, ClassificationFeatureResultsAggregator featureResultsAggregator) {
        // The input is copied, so the caller's list is left unchanged and the result is always a
        // new list.
        List<String> updatedArguments = new ArrayList<>(trainingArguments);

        // Any argument beginning with -w counts as a weight option, so existing weights are kept
        // and no new ones are added.
        boolean weightsAlreadySet = trainingArguments.stream()
                .anyMatch(s -> s.startsWith("-w"));
        if (weightsAlreadySet) {
            logger.warn("Class weights already set!");
        } else {
            List<String> weights = calculateWeightArguments(featureResultsAggregator);
            updatedArguments.addAll(weights);
        }

        return updatedArguments;
    }

    private List<String> calculateWeightArguments(ClassificationFeatureResultsAggregator featureResultsAggregator) {
        // Labels containing characters other than letters, digits, underscore and hyphen only
        // trigger a warning; weights are still produced for them.
        if (!hasValidClassLabels(featureResultsAggregator)) {
            logger.warn("Classification labels shouldn't include spaces or special characters.");
        }

        double totalElements = featureResultsAggregator.getNumberOfDocuments();
        Set<String> classes = featureResultsAggregator.getClasses();
        double totalClasses = classes.size();

        Map<String, Double> classToWeight = classes.stream()
                .collect(Collectors.toMap(
                        c -> c,
                        c -> classWeight(featureResultsAggregator, totalElements, totalClasses, c))
                );

        return toWeightArguments(classToWeight);
    }

    /**
     * Each class becomes two arguments: the flag -w joined to the label, then the weight as text.
     * The order of these pairs follows the map's iteration order, not label order.
     */
    private static List<String> toWeightArguments(Map<String, Double> classToWeight) {
        List<String> result = new ArrayList<>();

        classToWeight.forEach((clazz, weight) -> {
            result.add("-w" + clazz);
            result.add(String.valueOf(weight));
        });

        return result;
    }

    /**
     * Calculates class weight for class using the following equation: weight(clazz) = T / (C * F_clazz)
     * T - total number of documents in training set;
     * C - total number of classes;
     * F_clazz - frequency of the given class.
     * @param classDocuments the number of documents with a particular class
     * @param totalDocuments total number of documents in the training set
     * @param totalClasses total number of classes
     */
    private static double computeClassWeight(double classDocuments, double totalDocuments, double totalClasses) {
        // Example: 10 documents over 2 classes, with 8 in class a and 2 in class b, give a = 10 /
        // (2 * 8) = 0.625 and b = 10 / (2 * 2) = 2.5. Rarer classes therefore get larger weights.
        return totalDocuments / (totalClasses * classDocuments);
    }

    private static boolean hasValidClassLabels(ClassificationFeatureResultsAggregator featureResultsAggregator) {

        return featureResultsAggregator.getClasses().stream()
                .allMatch(s -> VALID_CLASS_LABEL_PATTERN.matcher(s).matches());

    }

    private Double classWeight(ClassificationFeatureResultsAggregator featureResultsAggregator, double totalElements, double totalClasses, String c) {
        return computeClassWeight(
                featureResultsAggregator.getNumberOfDocuments(c), totalElements, totalClasses
        );
    }
}
