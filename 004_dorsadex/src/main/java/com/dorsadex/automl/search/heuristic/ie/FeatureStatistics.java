/*
 * Mutable tp/fp counters for one feature. increment adds one annotation at a time, and recalculate
 * adds the counts of an extractor result.
 */
package com.dorsadex.automl.search.heuristic.ie;

public class FeatureStatistics {
    private int tp;
    private int fp;

    public int getTp() {
        return tp;
    }

    public int getFp() {
        return fp;
    }

    public void increment(TargetAnnotationType type) {
        // Any type other than GOLD, including null, counts as a false positive.
        if (TargetAnnotationType.GOLD == type) {
            tp++;
        } else {
            fp++;
        }
    }

    public void recalculate(IeFeatureExtractorResult result) {
        tp += result.getTp();
        fp += result.getFp();
    }

}
