/*
 * The Gson-mapped form of one unified feature line. Writers build it from an instance, and readers
 * parse it back and read its outcome, features and skip flag.
 */
package com.dorsadex.nlp.uima.api.writer;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a unified feature file: the outcome, the focus element's text and span, and its
 * features.
 */
public class UnifiedInstance {

    private String outcome;
    private String outcomeValue;
    private String text;
    /**
     * Public, so they are read and written directly instead of through accessors.
     */
    public int begin;
    public int end;
    private Boolean skipOnTrain;
    private List<UnifiedFeature> features;

    public UnifiedInstance() {
        // Gson uses this constructor, so a line without features still gives an empty list.
        this.features = new ArrayList<>();
    }

    public UnifiedInstance(InstanceWithText<?> instance, List<UnifiedFeature> features) {
        // The outcome is stored as its string form, and a null outcome stays null.
        this.outcome = instance.getOutcome() == null ? null : String.valueOf(instance.getOutcome());
        this.outcomeValue = instance.getOutcomeValue();
        this.text = instance.getText();
        this.begin = instance.getBegin();
        this.end = instance.getEnd();
        this.skipOnTrain = instance.isSkipOnTrain();
        // The list given is stored as is, not copied.
        this.features = features;
    }

    /**
     * The live list of features, typed as the caller needs it.
     */
    @SuppressWarnings("unchecked")
    public <T extends Feature> List<T> getFeatures() {
        // Covers a JSON line whose features value is explicitly null.
        if (features == null) {
            features = new ArrayList<>();
        }
        // The elements are UnifiedFeature objects, so T must be Feature or UnifiedFeature; any
        // other type fails with ClassCastException when an element is read.
        return (List<T>) features;
    }

    public void setFeatures(List<UnifiedFeature> features) {
        this.features = features;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public String getText() {
        return text;
    }

    public String getOutcomeValue() {
        return outcomeValue;
    }

    public Boolean getSkipOnTrain() {
        return skipOnTrain;
    }

    public void setSkipOnTrain(Boolean skipOnTrain) {
        this.skipOnTrain = skipOnTrain;
    }
}
