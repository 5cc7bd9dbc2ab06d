/*
 * Accumulates running statistics for one named feature, one value at a time through observe, or
 * restores them from stored figures through the second constructor. observe updates min and max,
 * increments the count, then updates the mean and the sum of squared deviations together with
 * Welford's online method. It also tallies how often each exact value occurs, and the number of
 * distinct values decides whether the feature is categorical.
 */
package com.dorsadex.automl.explainer;

import com.google.common.base.MoreObjects;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The class stores statistics of a feature: count, min, max, mean, sum of squares and counts of observed values.
 * A feature with few distinct values is treated as categorical.
 */
public class FeatureStatistics {
    /**
     * At most this many distinct values means categorical; 51 or more means real-valued.
     */
    private final static int CATEGORICAL_FEATURE_THRESHOLD = 50;
    private final String name;

    private int count;
    /**
     * These start at the extremes so the first value becomes both min and max; before any
     * observation, min is greater than max.
     */
    private double min = Double.MAX_VALUE;
    private double max = -Double.MAX_VALUE;
    private double mean;
    private double sumSquares;
    /**
     * Keyed by the exact double, so 1.0 and 1.0000001 are counted separately.
     */
    private Map<Double, Long> valueCounts = new HashMap<>();

    public FeatureStatistics(String name) {
        this.name = name;
    }

    /**
     * valueCounts stays empty here, which makes isCategorical true until setValueCounts supplies
     * the counts.
     */
    public FeatureStatistics(String name, int count, double min, double max, double mean, double sumSquares) {
        this.name = name;
        this.count = count;
        this.min = min;
        this.max = max;
        this.mean = mean;
        this.sumSquares = sumSquares;
    }

    /**
     * Worked example, observing 2 then 4: after 2 the mean is 2 and sumSquares is 0. For 4 the
     * deviation is 2 and the shift is 2/2 = 1, so the mean becomes 3. sumSquares then grows by 2 ×
     * (4 − 3) = 2.
     */
    public void observe(Feature feature) {
        updateMin(feature.getValue());
        updateMax(feature.getValue());
        int numVals = incrementCount();
        double mean = getMean();
        double deviation = feature.getValue() - mean;
        double shift = deviation / numVals;
        this.addToMean(shift);
        // Must run after addToMean, because the second factor needs the updated mean while
        // deviation holds the old one.
        addToSumSquares(deviation * (feature.getValue() - getMean()));
        valueCounts.merge(feature.getValue(), 1L, Long::sum);
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public double getSumSquares() {
        return sumSquares;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getMean() {
        return mean;
    }

    public Map<Double, Long> getValueCounts() {
        return valueCounts;
    }

    /**
     * Stores the given map itself and returns this, so the call can be chained after the restoring
     * constructor.
     */
    public FeatureStatistics setValueCounts(Map<Double, Long> valueCounts) {
        this.valueCounts = valueCounts;
        return this;
    }

    public boolean isCategorical() {
        return valueCounts.size() <= CATEGORICAL_FEATURE_THRESHOLD;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("count", count)
                .add("min", min)
                .add("max", max)
                .add("mean", mean)
                .add("sumSquares", sumSquares)
                .add("valueCounts", valueCounts)
                .toString();
    }

    private void updateMin(double updatedValue) {
        this.min = Math.min(updatedValue, this.min);
    }

    private void updateMax(double updatedValue) {
        this.max = Math.max(updatedValue, this.max);
    }

    private int incrementCount() {
        this.count += 1;
        return this.count;
    }

    private double addToMean(double shift) {
        this.mean += shift;
        return this.mean;
    }

    private void addToSumSquares(double updatedValue) {
        sumSquares += updatedValue;
    }

    /**
     * valueCounts is not part of equality or the hash code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeatureStatistics that = (FeatureStatistics) o;
        return count == that.count &&
                Double.compare(that.min, min) == 0 &&
                Double.compare(that.max, max) == 0 &&
                Double.compare(that.mean, mean) == 0 &&
                Double.compare(that.sumSquares, sumSquares) == 0 &&
                Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, count, min, max, mean, sumSquares);
    }
}
