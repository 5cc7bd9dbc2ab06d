/*
 * Immutable pair of a feature-name hash and a numeric value, the unit of the batches the filters
 * receive. Equality and ordering both compare the hash first and then the value via
 * Double.compare, so compareTo agrees with equals. As a result NaN equals NaN, and 0.0 differs
 * from -0.0.
 */
package com.dorsadex.automl.filter;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ComparisonChain;

import java.util.Objects;

public class FeatureItem implements Comparable<FeatureItem> {

    private final long featureNameHash;
    private final double value;

    public FeatureItem(long featureNameHash, double value) {
        this.featureNameHash = featureNameHash;
        this.value = value;
    }

    public long getFeatureNameHash() {
        return featureNameHash;
    }

    public double getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeatureItem that = (FeatureItem) o;
        return featureNameHash == that.featureNameHash &&
                Double.compare(that.value, value) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(featureNameHash, value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("hash", featureNameHash)
                .add("value", value)
                .toString();
    }

    @Override
    public int compareTo(FeatureItem that) {
        // Orders by hash with ties broken by value, e.g. (3, 0.5) before (3, 1.0) before (4, 0.1).
        return ComparisonChain.start()
                .compare(this.featureNameHash, that.featureNameHash)
                .compare(this.value, that.value)
                .result();
    }

}
