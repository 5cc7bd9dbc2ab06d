/*
 * Immutable record of the true- and false-positive counts one feature extractor reported for one
 * feature hash. It is built through the nested Builder. equals and hashCode cover all four fields,
 * so two results match only when the extractor id, hash and both counts agree.
 */
package com.dorsadex.automl.search.heuristic.ie;

import com.google.common.base.Preconditions;

import java.util.Objects;

public class IeFeatureExtractorResult {
    private final String featureExtractorId;
    private final long featureNameHash;
    private final int tp;
    private final int fp;

    private IeFeatureExtractorResult(Builder builder) {
        // Building without an extractor id fails with a NullPointerException. The hash and counts
        // default to 0 when unset.
        this.featureExtractorId = Preconditions.checkNotNull(builder.featureExtractorId);
        this.featureNameHash = builder.featureNameHash;
        this.tp = builder.tp;
        this.fp = builder.fp;
    }

    public String getFeatureExtractorId() {
        return featureExtractorId;
    }

    public long getFeatureNameHash() {
        return featureNameHash;
    }

    public int getTp() {
        return tp;
    }

    public int getFp() {
        return fp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IeFeatureExtractorResult that = (IeFeatureExtractorResult) o;
        return tp == that.tp &&
                fp == that.fp &&
                Objects.equals(featureExtractorId, that.featureExtractorId) &&
                Objects.equals(featureNameHash, that.featureNameHash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(featureExtractorId, featureNameHash, tp, fp);
    }

    /**
     * A mutable builder whose setters return it for chaining. build copies the current field
     * values, so one builder can produce several results.
     */
    public static class Builder {
        private String featureExtractorId;
        private long featureNameHash;
        private int tp;
        private int fp;

        public Builder featureExtractorId(String featureExtractorId) {
            this.featureExtractorId = featureExtractorId;
            return this;
        }

        public Builder featureNameHash(long featureNameHash) {
            this.featureNameHash = featureNameHash;
            return this;
        }

        public Builder tp(int tp) {
            this.tp = tp;
            return this;
        }

        public Builder fp(int fp) {
            this.fp = fp;
            return this;
        }

        public IeFeatureExtractorResult build() {
            return new IeFeatureExtractorResult(this);
        }
    }
}
