package com.dorsadex.nlp.uima.util.calc;

import static com.dorsadex.nlp.uima.util.calc.ConfusionMatrixUtils.positiveCount;
import static com.dorsadex.nlp.uima.util.calc.ConfusionMatrixUtils.precision;
import static com.dorsadex.nlp.uima.util.calc.ConfusionMatrixUtils.recall;
import static com.dorsadex.nlp.uima.util.calc.ConfusionMatrixUtils.sortPointsByScore;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class RpcAucCalculator {

    /**
     * Threshold 0 means all area under the curve is counted.
     */
    public static double calculate(List<Pair<Double, String>> scoresAndTags, String goldTag) {
        return calculate(scoresAndTags, goldTag, 0);
    }

    public static double calculate(Map<String, List<Pair<Double, String>>> scoresAndTags) {
        return calculate(scoresAndTags, 0);
    }

    public static double calculate(Map<String, List<Pair<Double, String>>> scoresAndTags, double precisionThreshold) {
        return scoresAndTags.entrySet().stream()
                .mapToDouble(e -> calculate(e.getValue(), e.getKey(), precisionThreshold))
                .average().orElse(0.0);
    }

    /**
     * Calculates the area under the precision-recall curve above
     * {@code precisionThreshold} for this data set
     * @param scoresAndTags List of pairs (score,tag). Sorted in place by score.
     * @param goldTag tag counted as positive
     * @param precisionThreshold precision below which no area is counted
     * @return area under the precision-recall curve
     */
    public static double calculate(List<Pair<Double, String>> scoresAndTags, String goldTag, double precisionThreshold) {
        if (CollectionUtils.isEmpty(scoresAndTags)) {
            return 0.0;
        } else if (StringUtils.isBlank(goldTag)) {
            throw new IllegalArgumentException("Gold tag must not be empty");
        }

        // scoresAndTags used without copy
        // so it is sorted in place
        sortPointsByScore(scoresAndTags);

        double areaUnderTheCurve = 0.0;

        // TP
        int truePositive = (int) positiveCount(scoresAndTags, goldTag);
        // FP
        int falsePositive = scoresAndTags.size() - truePositive;
        // FN
        int falseNegative = 0;

        // In case if all documents in the set are positives
        if (falsePositive == 0) {
            return 0;
        }

        double currentRecall = 1.0;
        // TP / (TP + FP)
        double currentPrecision = precision(truePositive, falsePositive);

        for (int i = 0; i < scoresAndTags.size(); i++) {
            // Each point passed leaves the positive side: a gold point becomes a false negative,
            // any other point leaves the false positives.
            if (goldTag.equals(scoresAndTags.get(i).getRight())) {
                truePositive--;
                falseNegative++;
            } else {
                falsePositive--;
            }

            // Precision and recall are updated only after the last of equal scores, so tied points
            // make one step.
            if (i + 1 >= scoresAndTags.size() ||
                    !scoresAndTags.get(i + 1).getLeft().equals(scoresAndTags.get(i).getLeft())) {

                double previousPrecision = currentPrecision;
                // TP / (TP + FP)
                currentPrecision = precision(truePositive, falsePositive);
                double previousRecall = currentRecall;
                // TP / (TP + FN)
                currentRecall = recall(truePositive, falseNegative);

                // Only steps that lower recall add area; passing other points changes precision
                // alone.
                if (currentRecall < previousRecall) {
                    areaUnderTheCurve += partialArea(previousRecall, currentRecall, previousPrecision, currentPrecision, precisionThreshold);
                }
            }
        }

        return areaUnderTheCurve;
    }

    /**
     * Area of one segment above precision b. Example: recall 1.0 to 0.5, precisions 0.9 and 0.95,
     * b 0.85 gives 0.5 * 0.15 / 2 = 0.0375.
     */
    private static double partialArea(double prevRecall, double currentRecall,
                                      double prevPrecision, double currentPrecision,
                                      double b) {
        double area;

        if (prevPrecision <= b && currentPrecision <= b) {
            // Both precisions below the threshold.
            area = 0;
        } else if (prevPrecision >= b && currentPrecision >= b)
            // Trapezoidal case.
            area = (prevRecall - currentRecall) * (prevPrecision + currentPrecision - 2 * b) / 2;
        else {
            // Mixed case: the triangle above b under the higher of the two precisions.
            double hi = Math.max(prevPrecision, currentPrecision);
            area = (hi - b) * (hi - b) * Math.abs(prevRecall - currentRecall) / Math.abs(currentPrecision - prevPrecision) / 2;
        }

        return area;
    }
}
