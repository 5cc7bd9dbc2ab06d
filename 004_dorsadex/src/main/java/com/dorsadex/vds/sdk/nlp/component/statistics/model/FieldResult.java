/*
 * Value object that pairs a gold field with the extracted field and their outcome list, such as
 * the list FieldResultMapper.getResultType returns.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import java.util.Collection;

/**
 * A gold field, the field extracted for it and how they compare (one field may count as FP and FN).
 */
public class FieldResult {

    private final StatisticsField gold;
    private final StatisticsField extracted;
    /**
     * With lists from FieldResultMapper this holds one outcome, or FP and FN together when both
     * values are set but differ.
     */
    private final Collection<ResultType> resultTypes;

    public FieldResult(StatisticsField gold, StatisticsField extracted, Collection<ResultType> resultTypes) {
        this.gold = gold;
        this.extracted = extracted;
        this.resultTypes = resultTypes;
    }

    public StatisticsField getGold() {
        return gold;
    }

    public StatisticsField getExtracted() {
        return extracted;
    }

    public Collection<ResultType> getResultTypes() {
        return resultTypes;
    }
}
