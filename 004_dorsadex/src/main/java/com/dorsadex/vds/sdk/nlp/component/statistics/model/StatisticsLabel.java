/*
 * Immutable label and score for one side of a LabelResult; the label may be null, as nothing
 * checks it.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

/**
 * A gold or predicted label with its score.
 */
public class StatisticsLabel {

    private final String label;
    private final double score;

    public StatisticsLabel(String label, double score) {
        this.label = label;
        this.score = score;
    }

    public String getLabel() {
        return label;
    }

    public double getScore() {
        return score;
    }
}
