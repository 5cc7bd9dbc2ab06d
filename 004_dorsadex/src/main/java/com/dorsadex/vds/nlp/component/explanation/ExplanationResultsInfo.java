/*
 * Record of one LIME explanation, created only through its Builder and exposing getters alone.
 */
package com.dorsadex.vds.nlp.component.explanation;

import java.util.List;
import java.util.Map;

/**
 * A LIME explanation of one prediction: the features that decided it, the output scores, the fit error of
 * the local model and the predicted label. Written as JSON into a document attribute.
 */
public class ExplanationResultsInfo {

    private List<String> activeFeatures;
    private Map<String, Double> outputScores;
    private double averageRMSE;
    private String label;

    /**
     * Private, so instances come only from Builder.build; the list and map are taken by reference,
     * not copied.
     */
    private ExplanationResultsInfo(Builder builder) {
        this.activeFeatures = builder.activeFeatures;
        this.outputScores = builder.outputScores;
        this.averageRMSE = builder.averageRMSE;
        this.label = builder.label;
    }

    public List<String> getActiveFeatures() {
        return activeFeatures;
    }

    public Map<String, Double> getOutputScores() {
        return outputScores;
    }

    public double getAverageRMSE() {
        return averageRMSE;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Unset fields stay null, and averageRMSE stays 0.0. build can be called repeatedly, and every
     * instance shares the builder's current list and map objects, so later changes to those
     * objects show in all of them.
     */
    public static class Builder {
        private List<String> activeFeatures;
        private Map<String, Double> outputScores;
        private double averageRMSE;
        private String label;

        public Builder activeFeatures(List<String> activeFeatures) {
            this.activeFeatures = activeFeatures;
            return this;
        }

        public Builder outputScores(Map<String, Double> outputScores) {
            this.outputScores = outputScores;
            return this;
        }

        public Builder averageRMSE(double averageRMSE) {
            this.averageRMSE = averageRMSE;
            return this;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public ExplanationResultsInfo build() {
            return new ExplanationResultsInfo(this);
        }
    }
}
