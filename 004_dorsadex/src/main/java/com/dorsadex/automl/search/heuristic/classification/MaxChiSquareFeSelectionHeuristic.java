/*
 * Scores each feature of a classification task with Pearson's chi-square statistic over a
 * class-by-value table of counts, and then ranks the scored features. getFeatureScore builds the
 * table from the inherited featureResultsAggregator. It adds a leading "feature absent" column
 * when some class has documents without the feature. Tables smaller than 2x2 and results whose
 * p-value is above the significance level both score -1. filterHeuristicResults keeps the positive
 * scores in descending order. If fewer of those survive than getHeuristicsResultsLimit, it falls
 * back to the top of all results.
 */
package com.dorsadex.automl.search.heuristic.classification;

import com.dorsadex.automl.search.heuristic.HeuristicResult;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.stat.inference.ChiSquareTest;

public class MaxChiSquareFeSelectionHeuristic extends BaseClassificationHeuristic {

    /**
     * Alpha used by the no-argument constructor. A feature counts as significant when its p-value
     * is at or below this.
     */
    private static final double DEFAULT_SIGNIFICANCE_LEVEL = 0.05;
    private final ChiSquareTest chiSquareTest = new ChiSquareTest();
    private final double alphaSignificanceLevel;
    /**
     * Orders by highest score first and breaks ties by ascending feature hash, so equal scores
     * still give a fixed order.
     */
    public static final Comparator<HeuristicResult> HEURISTIC_RESULT_COMPARATOR = Comparator
            .comparingDouble(HeuristicResult::getScore).reversed()
            .thenComparing(HeuristicResult::getFeatureHash);

    public MaxChiSquareFeSelectionHeuristic() {
        this(DEFAULT_SIGNIFICANCE_LEVEL);
    }

    public MaxChiSquareFeSelectionHeuristic(double alphaSignificanceLevel) {
        this.alphaSignificanceLevel = alphaSignificanceLevel;
    }

    @Override
    protected double getFeatureScore(long featureHash) {
        // The missing-value table is chosen as soon as any one class has fewer recorded values
        // than documents.
        long[][] table = hasDocumentsWithoutFeature(featureHash)
                ? buildContingencyTableWithMissing(featureHash)
                : buildContingencyTable(featureHash);
        // The -1 for untestable tables sits below the "> 0" filter, so such features drop out
        // unless the fallback in filterHeuristicResults is needed.
        return isTestable(table)
                ? chiSquareIfSignificant(table)
                : -1.0;
    }

    @Override
    protected List<HeuristicResult> filterHeuristicResults(Collection<HeuristicResult> heuristicResults) {
        List<HeuristicResult> filteredHeuristicResults = heuristicResults.stream()
                .filter(heuristicResult -> heuristicResult.getScore() > 0)
                .sorted(HEURISTIC_RESULT_COMPARATOR)
                .collect(Collectors.toList());
        final int heuristicsResultsLimit = getHeuristicsResultsLimit();
        // Fallback when too few features pass: with a limit of 10 and 3 positive scores, this
        // returns 10 results, and the last 7 have a score of 0 or below.
        if (filteredHeuristicResults.size() < heuristicsResultsLimit) {
            filteredHeuristicResults = heuristicResults.stream()
                    .sorted(HEURISTIC_RESULT_COMPARATOR)
                    .limit(heuristicsResultsLimit)
                    .collect(Collectors.toList());
        }

        return filteredHeuristicResults;
    }

    /**
     * A class with no FeatureValues for this hash yields an empty list, so any class with at least
     * one document triggers this.
     */
    private boolean hasDocumentsWithoutFeature(long featureHash) {
        return featureResultsAggregator.getClasses().stream()
                .anyMatch(className -> featureResultsAggregator.getNumberOfDocuments(className) > getValuesForClass(featureHash, className).size());
    }

    private long[][] buildContingencyTableWithMissing(long featureHash) {
        final Set<String> classes = featureResultsAggregator.getClasses();
        final List<Double> distinctValues = getDistinctFeatureValues(featureHash);
        // Column 0 holds the count of documents without the feature, so each distinct value is
        // shifted one column to the right.
        long[][] counts = new long[classes.size()][distinctValues.size() + 1];
        int classIndex = 0;
        for (String className : classes) {
            final List<Double> values = getValuesForClass(featureHash, className);
            final int numberOfDocuments = featureResultsAggregator.getNumberOfDocuments(className);
            // Documents minus recorded values. For example, 10 documents with 7 values leaves 3 in
            // the absent column. The empty branch gives the same result as the subtraction.
            counts[classIndex][0] = values.isEmpty() ? numberOfDocuments : numberOfDocuments - values.size();

            for (int valueIndex = 1; valueIndex <= distinctValues.size(); valueIndex++) {
                counts[classIndex][valueIndex] = countValue(values, distinctValues.get(valueIndex - 1));
            }
            classIndex++;
        }
        return counts;
    }

    private long[][] buildContingencyTable(long featureHash) {
        final Set<String> classes = featureResultsAggregator.getClasses();
        final List<Double> distinctValues = getDistinctFeatureValues(featureHash);
        // Rows follow the iteration order of the class set, and columns follow the encounter order
        // of the distinct values. The chi-square statistic does not depend on either order.
        long[][] counts = new long[classes.size()][distinctValues.size()];
        int classIndex = 0;
        for (String className : classes) {
            final List<Double> values = getValuesForClass(featureHash, className);
            for (int valueIndex = 0; valueIndex < distinctValues.size(); valueIndex++) {
                counts[classIndex][valueIndex] = countValue(values, distinctValues.get(valueIndex));
            }
            classIndex++;
        }
        return counts;
    }

    private static boolean isTestable(long[][] table) {
        // At least two classes and two columns are needed. Anything smaller would give zero
        // degrees of freedom, and commons-math ChiSquareTest rejects tables below 2x2.
        return table.length >= 2 && table[0].length >= 2;
    }

    private double chiSquareIfSignificant(long[][] table) {
        // The expected counts are derived from the row and column totals of the observed table.
        double chiSquare = chiSquareTest.chiSquare(table);
        // Returns the statistic itself as the score when p <= alpha, so stronger associations rank
        // higher. Otherwise it returns -1.
        return chiSquarePValue(chiSquare, table) <= alphaSignificanceLevel ? chiSquare : -1;
    }

    /**
     * Values from every class are flattened and then deduplicated with Double.equals, keeping
     * first-seen order. Each distinct value becomes one table column.
     */
    private List<Double> getDistinctFeatureValues(long featureHash) {
        return featureResultsAggregator.getFeatureValuesByFeatureName(featureHash)
                .values().stream()
                .map(FeatureValues::getValues)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
    }

    private List<Double> getValuesForClass(long featureHash, String className) {
        FeatureValues featureValues = featureResultsAggregator.getFeatureValues(className, featureHash);
        // A class that never produced this feature has no FeatureValues and is treated as having
        // no values.
        return featureValues != null ? featureValues.getValues() : Collections.emptyList();
    }

    /**
     * The value is boxed for equals, so NaN matches NaN, and 0.0 does not match -0.0.
     */
    private static long countValue(List<Double> values, double value) {
        return values.stream()
                .filter(v -> v.equals(value))
                .count();
    }

    private static double chiSquarePValue(double chiSquare, long[][] table) {
        // Degrees of freedom are (rows - 1) * (columns - 1). For example, 3 classes and 4 columns
        // give 6.
        double degreesOfFreedom = (table.length - 1) * (table[0].length - 1);
        ChiSquaredDistribution chiSquaredDistribution = new ChiSquaredDistribution(degreesOfFreedom);
        // The upper-tail probability of the statistic under the chi-square distribution is the
        // p-value.
        return 1 - chiSquaredDistribution.cumulativeProbability(chiSquare);
    }
}
