/*
 * Wraps the per-label results predicted for one record.
 */
package com.dorsadex.vds.sdk.api.ml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a classifier predicts for one record: a score per label.
 */
public class Prediction implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<PredictionResult> results;

    public Prediction(List<PredictionResult> results) {
        // Copies the list, so later changes to the caller's list do not show here; a null list
        // throws.
        this.results = new ArrayList<>(results);
    }

    public List<PredictionResult> getResults() {
        return results;
    }
}
