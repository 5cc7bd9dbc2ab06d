/*
 * Holds one record's features, made only through a Builder that copies the list it is given.
 */
package com.dorsadex.vds.sdk.api.ml.dataset;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One record to predict: its features.
 */
public class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Feature> features;

    private Record(List<Feature> features) {
        this.features = features;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public static class Builder {

        /**
         * Starts empty, so build() without features() gives an empty list, not null.
         */
        private List<Feature> features = new ArrayList<>();

        public Builder features(List<Feature> features) {
            this.features = new ArrayList<>(features);
            return this;
        }

        public Record build() {
            // The record keeps the builder's list itself, so two builds from one builder share one
            // list.
            return new Record(features);
        }
    }
}
