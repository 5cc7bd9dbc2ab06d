/*
 * Immutable pair of the gold and predicted label for one document; either side may be null,
 * because the constructor checks nothing.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

/**
 * The gold label of a document and the predicted one.
 */
public class LabelResult {

    private final StatisticsLabel gold;
    private final StatisticsLabel extracted;

    public LabelResult(StatisticsLabel gold, StatisticsLabel extracted) {
        this.gold = gold;
        this.extracted = extracted;
    }

    public StatisticsLabel getGold() {
        return gold;
    }

    public StatisticsLabel getExtracted() {
        return extracted;
    }
}
