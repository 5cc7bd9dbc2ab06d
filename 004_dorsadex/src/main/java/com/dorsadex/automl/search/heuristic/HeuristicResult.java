/*
 * Value object holding one feature hash, the id of the component that produced it and its
 * heuristic score, exposed through getters only. Instances come from the nested Builder or from
 * the public no-argument constructor, which leaves every field at its default.
 */
package com.dorsadex.automl.search.heuristic;

import java.util.Objects;

/**
 * Stores results of heuristic evaluation for one feature.
 */
public class HeuristicResult  {

    private String componentId;
    private long featureHash;
    private double score;

    public HeuristicResult() {
    }

    private HeuristicResult(Builder builder) {
        componentId = builder.componentId;
        featureHash = builder.featureHash;
        score = builder.score;
    }

    public String getComponentId() {
        return componentId;
    }

    public double getScore() {
        return score;
    }

    public long getFeatureHash() {
        return featureHash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeuristicResult that = (HeuristicResult) o;
        // Scores are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0.
        // This matches how the boxed score behaves in hashCode.
        return Double.compare(that.score, score) == 0 &&
                Objects.equals(componentId, that.componentId) &&
                Objects.equals(featureHash, that.featureHash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(componentId, featureHash, score);
    }

    /**
     * Fields left unset in the builder keep their defaults: a null component id, hash 0 and score
     * 0.0.
     */
    public static class Builder {
        private String componentId;
        private long featureHash;
        private double score;

        public HeuristicResult.Builder componentId(final String componentId) {
            this.componentId = componentId;
            return this;
        }

        public HeuristicResult.Builder featureHash(final long featureHash) {
            this.featureHash = featureHash;
            return this;
        }

        public HeuristicResult.Builder score(final double score) {
            this.score = score;
            return this;
        }

        public HeuristicResult build() {
            return new HeuristicResult(this);
        }
    }
}
