/*
 * Vowpal Wabbit variant of the training-set rebalancer, made through a fluent builder that writes
 * straight into the rebalancer instance it belongs to.
 */
package com.dorsadex.vds.nlp.rebalancing;

import com.dorsadex.nlp.uima.api.balancing.BaseBalancer;
import com.dorsadex.nlp.uima.api.balancing.resample.ResampleConfiguration;
import com.dorsadex.nlp.uima.vowpal.VowpalWabbitBalancer;

/**
 * Adapter of {@link VowpalWabbitBalancer} for nlp bundle
 */
public class VowpalWabbitTrainingSetRebalancer extends BaseTrainingSetRebalancer {
    private VowpalWabbitTrainingSetRebalancer() {
    }

    public static Builder builder() {
        // Each call creates a fresh rebalancer and returns a builder bound to it, so separate
        // builder calls never share state.
        return new VowpalWabbitTrainingSetRebalancer().new Builder();
    }

    public class Builder {
        private Builder() {
        }

        public Builder withModelDir(String modelDir) {
            VowpalWabbitTrainingSetRebalancer.this.modelDir = modelDir;
            return this;
        }

        public Builder withRebalanceConfig(String rebalanceConfigJson) {
            VowpalWabbitTrainingSetRebalancer.this.rebalanceConfigJson = rebalanceConfigJson;
            return this;
        }

        /**
         * Returns the same instance the setters wrote to, with no checks; a field left unset stays
         * null.
         */
        public VowpalWabbitTrainingSetRebalancer build() {
            return VowpalWabbitTrainingSetRebalancer.this;
        }
    }

    @Override
    protected BaseBalancer createBalancer(ResampleConfiguration resampleConfiguration) {
        return new VowpalWabbitBalancer(resampleConfiguration);
    }

    @Override
    protected String getTrainingFileName() {
        // Name of the file looked up in modelDir; it is also the base name of the -unbalanced
        // backup.
        return "training-data.vw";
    }
}
