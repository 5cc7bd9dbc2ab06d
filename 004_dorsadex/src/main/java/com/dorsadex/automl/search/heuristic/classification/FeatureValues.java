/*
 * Appends values one at a time and hands them out as a list; there is no other state.
 */
package com.dorsadex.automl.search.heuristic.classification;

import java.util.ArrayList;
import java.util.List;

/**
 * The values one feature took in the documents of one class, in the order they were added;
 * duplicates are kept, so the size is the number of documents holding the feature.
 */
public class FeatureValues {

    private final List<Double> values = new ArrayList<>();

    public FeatureValues() {
    }

    public void add(double value) {
        values.add(value);
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up here.
     */
    public List<Double> getValues() {
        return values;
    }
}
