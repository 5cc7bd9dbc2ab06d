/*
 * Pairs one label with its score as an immutable, serializable value.
 */
package com.dorsadex.vds.sdk.api.ml;

import java.io.Serializable;

/**
 * The score of one label.
 */
public class PredictionResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String label;
    /**
     * Any Number subtype, possibly null; readers convert it, e.g. with doubleValue.
     */
    private final Number score;

    public PredictionResult(String label, Number score) {
        this.label = label;
        this.score = score;
    }

    public String getLabel() {
        return label;
    }

    public Number getScore() {
        return score;
    }
}
