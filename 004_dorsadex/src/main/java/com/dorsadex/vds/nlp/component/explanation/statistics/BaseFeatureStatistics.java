/*
 * Shared fields and builder of per-feature scores for the classification and IE statistics types.
 * Each subclass supplies a builder extending Builder and a constructor that hands it to this one,
 * which copies the shared fields.
 */
package com.dorsadex.vds.nlp.component.explanation.statistics;

/**
 * The score a classifier gives an outcome for one feature alone. Written as JSON into a document attribute.
 */
public abstract class BaseFeatureStatistics {

    private String featureExtractorId;
    private long featureNameHash;
    private double featureValue;
    private String featureName;
    private double score;
    private String outcome;

    /**
     * Unset builder fields keep Java defaults: 0 for the hash, value and score, and null for the
     * strings.
     */
    protected BaseFeatureStatistics(Builder<?, ?> builder) {
        this.featureExtractorId = builder.featureExtractorId;
        this.featureNameHash = builder.featureNameHash;
        this.featureValue = builder.featureValue;
        this.featureName = builder.featureName;
        this.score = builder.score;
        this.outcome = builder.outcome;
    }

    public double getScore() {
        return score;
    }

    public String getOutcome() {
        return outcome;
    }

    /**
     * Self-typed builder of the shared fields.
     */
    public abstract static class Builder<T extends BaseFeatureStatistics, B extends Builder<T, B>> {
        private String featureExtractorId;
        private long featureNameHash;
        private double featureValue;
        private String featureName;
        private double score;
        private String outcome;

        @SuppressWarnings("unchecked")
        protected B self() {
            // Unchecked, and correct only when a subclass passes itself as B, as
            // ClassificationBuilder and IeBuilder do. This lets the shared setters return the
            // subclass builder, so a chain can mix shared and subclass setters in any order.
            return (B) this;
        }

        public B featureExtractorId(String featureExtractorId) {
            this.featureExtractorId = featureExtractorId;
            return self();
        }

        public B featureNameHash(long featureNameHash) {
            this.featureNameHash = featureNameHash;
            return self();
        }

        public B featureValue(double featureValue) {
            this.featureValue = featureValue;
            return self();
        }

        public B featureName(String featureName) {
            this.featureName = featureName;
            return self();
        }

        public B score(double score) {
            this.score = score;
            return self();
        }

        public B outcome(String outcome) {
            this.outcome = outcome;
            return self();
        }

        /**
         * Each subclass returns its concrete type; their constructors are private, so build is the
         * only way to create one.
         */
        public abstract T build();
    }
}
