/*
 * Immutable field value built only through the nested Builder. Its setters chain, and build copies
 * the current settings into a new instance.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

/**
 * A gold or extracted field value with its score.
 */
public class StatisticsField {

    private final String name;
    private final String value;
    private final double score;

    private StatisticsField(Builder builder) {
        this.name = builder.name;
        this.value = builder.value;
        this.score = builder.score;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public double getScore() {
        return score;
    }

    public static class Builder {
        private String name;
        private String value;
        /**
         * The score defaults to 0.0 when never set, and name and value stay null. One builder can
         * be reused, because each build takes a snapshot.
         */
        private double score;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder score(double score) {
            this.score = score;
            return this;
        }

        public StatisticsField build() {
            return new StatisticsField(this);
        }
    }
}
