/*
 * Scores a classification feature by how differently it behaves across classes. For each class, it
 * computes the share of documents carrying the feature and the median of the feature's values,
 * both read through the inherited featureResultsAggregator. The score is the largest ratio found
 * for any pair of classes on either measure.
 */
package com.dorsadex.automl.search.heuristic.classification;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class MaxFrequencyMedianFeSelectionHeuristic extends BaseClassificationHeuristic {

    private static final double PERCENTILE_VALUE = 50.0;

    /**
     * Scores a feature by the largest ratio between two classes, taken over both their document frequencies
     * and their medians of feature values.
     */
    @Override
    protected double getFeatureScore(long featureHash) {
        final Set<String> classes = featureResultsAggregator.getClasses();
        // The counter is cast to int for indexing. Both arrays are filled in the iteration order
        // of the class set, so position i refers to the same class in each.
        double idx = 0;
        double[] documentFrequencies = new double[classes.size()];
        double[] medians = new double[classes.size()];
        for (String className : classes) {
            final FeatureValues featureValues = featureResultsAggregator.getFeatureValues(className, featureHash);
            final int numberOfDocuments = featureResultsAggregator.getNumberOfDocuments(className);
            documentFrequencies[(int) idx] = getDocumentFrequency(featureValues, numberOfDocuments);
            // A class with no FeatureValues gets a median of 0, and a document frequency of 1.0
            // from getDocumentFrequency.
            medians[(int) idx] = featureValues != null ? getMedian(featureValues) : NumberUtils.DOUBLE_ZERO;
            idx++;
        }
        return maxPairwiseRatio(documentFrequencies, medians);
    }

    private double maxPairwiseRatio(double[] documentFrequencies, double[] medians) {
        Preconditions.checkArgument(documentFrequencies.length == medians.length);
        int len = documentFrequencies.length;
        double maxRatio = 0.0;
        // Visits every unordered pair of classes once. With fewer than two classes the loops do
        // not run and the score is 0.
        for (int i = 0; i < len - 1; i++) {
            for (int j = i + 1; j < len; j++) {
                maxRatio = Math.max(maxRatio, Math.max(
                        maxRatio(documentFrequencies[i], documentFrequencies[j]),
                        maxRatio(medians[i], medians[j])
                ));

            }
        }
        return maxRatio;
    }

    private static double getDocumentFrequency(FeatureValues featureValues, int numberOfDocuments) {
        // The frequency is the number of recorded values divided by the number of documents in the
        // class. For example, 3 values over 12 documents gives 0.25.
        return featureValues != null
                ? (double) featureValues.getValues().size() / numberOfDocuments
                : NumberUtils.DOUBLE_ONE;
    }

    private static double getMedian(FeatureValues featureValues) {
        DescriptiveStatistics descriptiveStatistics = new DescriptiveStatistics();
        final List<Double> values = featureValues.getValues();
        if (!values.isEmpty()) {
            values.forEach(descriptiveStatistics::addValue);
            return descriptiveStatistics.getPercentile(PERCENTILE_VALUE);
        } else {
            return NumberUtils.DOUBLE_ZERO; // median = 0 if feature wasn't met at all
        }
    }

    private static double maxRatio(double x, double y) {
        // A zero on either side avoids division and returns the other value. For example, 0.4 and
        // 0.1 give 4, 0 and 0.3 give 0.3, and 0 and 0 give 0.
        return x == 0 || y == 0 ? Math.max(x, y) : Math.max(x / y, y / x);
    }
}
