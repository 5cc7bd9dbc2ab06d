/*
 * Static helpers that turn confusion-matrix counts into precision, recall and rates, and that
 * count and order (score, tag) pairs for the curve calculators in this package.
 */
package com.dorsadex.nlp.uima.util.calc;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public final class ConfusionMatrixUtils {

    private ConfusionMatrixUtils() {
    }

    public static double precision(int truePositive, int falsePositive) {
        // With no predicted positives, precision is defined as 1.0, so an empty prediction set
        // does not divide by zero.
        if (truePositive == 0 && falsePositive == 0) {
            return 1.0;
        } else {
            return (double) truePositive / (truePositive + falsePositive);
        }
    }

    public static double recall(int truePositive, int falseNegative) {
        // With no actual positives, recall is 0.0 rather than a division by zero.
        if (truePositive == 0 && falseNegative == 0) {
            return 0.0;
        } else {
            return (double) truePositive / (truePositive + falseNegative);
        }
    }

    public static double falsePositiveRate(int falsePositive, int trueNegative) {
        if (falsePositive == 0 && trueNegative == 0) {
            return 0.0;
        } else {
            return (double) falsePositive / (falsePositive + trueNegative);
        }
    }

    public static double truePositiveRate(int truePositive, int falseNegative) {
        // Reuses the ratio a/(a+b), so passing (truePositive, falseNegative) yields
        // truePositive/(truePositive+falseNegative), and 0.0 when both are zero.
        return falsePositiveRate(truePositive, falseNegative);
    }

    public static long positiveCount(List<Pair<Double, String>> scoresAndTags, String goldTag) {
        // Pairs whose tag equals goldTag count as positive and negativeCount counts the rest, so
        // the two always sum to the list size; a null goldTag throws a NullPointerException on any
        // non-empty list.
        return scoresAndTags.stream().filter(pair -> goldTag.equals(pair.getRight())).count();
    }

    public static long negativeCount(List<Pair<Double, String>> scoresAndTags, String goldTag) {
        return scoresAndTags.stream().filter(pair -> !goldTag.equals(pair.getRight())).count();
    }

    public static List<Pair<Double, String>> sortPointsByScore(List<Pair<Double, String>> scoresAndTags) {
        // Sorts the given list in place by ascending score and returns that same list;
        // reverseSortPointsByScore does the same in descending order.
        scoresAndTags.sort((pair1, pair2) -> pair1.getLeft().compareTo(pair2.getLeft()));
        return scoresAndTags;
    }

    public static List<Pair<Double, String>> reverseSortPointsByScore(List<Pair<Double, String>> scoresAndTags) {
        scoresAndTags.sort((pair1, pair2) -> pair2.getLeft().compareTo(pair1.getLeft()));
        return scoresAndTags;
    }

}
