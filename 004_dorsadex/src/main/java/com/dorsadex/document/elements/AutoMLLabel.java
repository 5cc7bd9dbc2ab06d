/*
 * Extends the label with an estimated accuracy. The base document creates one for every label
 * descriptor, copying the span, name and score from the descriptor.
 */
package com.dorsadex.document.elements;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Label;

/**
 * A predicted label that also carries the estimated accuracy of its score.
 */
public class AutoMLLabel extends Label {

    /**
     * Zero until setEstimatedAccuracy is called, because the constructor leaves it unset.
     */
    private double estimatedAccuracy;

    public AutoMLLabel(Document document, Label.Descriptor descriptor) {
        super(document, descriptor.getBegin(), descriptor.getEnd());
        this.name = descriptor.getName();
        this.score = descriptor.getScore();
    }

    public double getEstimatedAccuracy() {
        return estimatedAccuracy;
    }

    public void setEstimatedAccuracy(double estimatedAccuracy) {
        this.estimatedAccuracy = estimatedAccuracy;
    }
}
