/*
 * Static comparison of a gold field with an extracted field that returns the confusion outcomes
 * this one pair contributes. A differing value yields two outcomes, so it counts against both
 * precision and recall.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.mapper;

import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsField;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Compares an extracted field with its gold field.
 */
public final class FieldResultMapper {

    private FieldResultMapper() {
    }

    /**
     * By value: both blank gives TN, only the extracted set FP, only the gold set FN, equal TP, different both FP
     * and FN.
     */
    public static List<ResultType> getResultType(StatisticsField gold, StatisticsField extracted, StatisticsEvaluationType type) {
        // A missing field counts like a blank value, so null gold and null extracted give TN.
        String goldValue = gold == null ? null : gold.getValue();
        String extractedValue = extracted == null ? null : extracted.getValue();
        List<ResultType> result = new ArrayList<>();
        // isBlank treats whitespace-only values as empty: gold "  " with extracted "5" gives FP.
        if (StringUtils.isBlank(goldValue) && StringUtils.isBlank(extractedValue)) {
            result.add(ResultType.TN);
        } else if (StringUtils.isBlank(goldValue)) {
            result.add(ResultType.FP);
        } else if (StringUtils.isBlank(extractedValue)) {
            result.add(ResultType.FN);
        } else if (goldValue.equals(extractedValue)) {
            result.add(ResultType.TP);
        } else {
            result.add(ResultType.FP);
            result.add(ResultType.FN);
        }
        return result;
    }
}
