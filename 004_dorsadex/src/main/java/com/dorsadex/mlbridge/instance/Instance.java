/*
 * Pairs an outcome of any type with an ordered feature list and can be serialized as an object.
 */
package com.dorsadex.mlbridge.instance;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One training or scoring example: an outcome (null while unknown) and its features.
 */
public class Instance<O> implements Serializable {

    private static final long serialVersionUID = 1L;

    private O outcome;
    /**
     * The constructors and setFeatures always store a fresh ArrayList copied from the given
     * collection, so the caller's collection can change without affecting the instance.
     * getFeatures, however, returns this list itself.
     */
    private List<Feature> features;

    public Instance(O outcome, Collection<Feature> features) {
        this.outcome = outcome;
        this.features = new ArrayList<>(features);
    }

    /**
     * Leaves the outcome null, which is how a scoring instance without a known outcome is built.
     */
    public Instance(Collection<Feature> features) {
        this(null, features);
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(Collection<Feature> features) {
        this.features = new ArrayList<>(features);
    }

    public O getOutcome() {
        return outcome;
    }

    public void setOutcome(O outcome) {
        this.outcome = outcome;
    }

    /**
     * Names the outcome and the feature count only: a feature's value may be unreadable.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + outcome + ", " + features.size() + " features)";
    }
}
