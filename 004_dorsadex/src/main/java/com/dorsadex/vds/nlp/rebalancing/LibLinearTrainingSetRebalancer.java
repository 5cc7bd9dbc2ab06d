/*
 * LibLinear variant of the training-set rebalancer, made through a fluent builder that writes
 * straight into the rebalancer instance it belongs to.
 */
package com.dorsadex.vds.nlp.rebalancing;

import com.dorsadex.nlp.uima.api.balancing.BaseBalancer;
import com.dorsadex.nlp.uima.api.balancing.resample.ResampleConfiguration;
import com.dorsadex.nlp.uima.liblinear.LibLinearBalancer;

/**
 * Adapter of {@link LibLinearBalancer} for nlp bundle
 */
public class LibLinearTrainingSetRebalancer extends BaseTrainingSetRebalancer {
    private LibLinearTrainingSetRebalancer() {
    }

    /**
     * Each call creates a fresh rebalancer and returns a builder bound to it, so separate builder
     * calls never share state.
     */
    public static Builder builder() {
        return new LibLinearTrainingSetRebalancer().new Builder();
    }

    public class Builder {
        private Builder() {
        }

        public Builder withModelDir(String modelDir) {
            LibLinearTrainingSetRebalancer.this.modelDir = modelDir;
            return this;
        }

        public Builder withRebalanceConfig(String rebalanceConfigJson) {
            LibLinearTrainingSetRebalancer.this.rebalanceConfigJson = rebalanceConfigJson;
            return this;
        }

        /**
         * Returns the same instance the setters wrote to, with no checks; a field left unset stays
         * null.
         */
        public LibLinearTrainingSetRebalancer build() {
            return LibLinearTrainingSetRebalancer.this;
        }
    }

    @Override
    protected BaseBalancer createBalancer(ResampleConfiguration resampleConfiguration) {
        return new LibLinearBalancer(resampleConfiguration);
    }

    @Override
    protected String getTrainingFileName() {
        // Name of the file looked up in modelDir; it is also the base name of the -unbalanced
        // backup.
        return "training-data.liblinear";
    }
}
