/*
 * Computes the area under the ROC curve for scored points, where a pair is positive when its tag
 * equals the gold tag. The list is sorted by descending score and walked once. Counters move each
 * point from the false-negative or true-negative side to the true-positive or false-positive side,
 * and each new (FPR, TPR) point is joined to the previous one to add that segment's area. The map
 * form averages the per-tag AUC, with each key as the gold tag for its list, and returns 0.0 for
 * an empty map.
 */
package com.dorsadex.nlp.uima.util.calc;

import static com.dorsadex.nlp.uima.util.calc.ConfusionMatrixUtils.falsePositiveRate;
import static com.dorsadex.nlp.uima.util.calc.ConfusionMatrixUtils.negativeCount;
import static com.dorsadex.nlp.uima.util.calc.ConfusionMatrixUtils.positiveCount;
import static com.dorsadex.nlp.uima.util.calc.ConfusionMatrixUtils.reverseSortPointsByScore;
import static com.dorsadex.nlp.uima.util.calc.ConfusionMatrixUtils.truePositiveRate;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.math3.analysis.integration.TrapezoidIntegrator;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

public class RocAucCalculator {
	public static double calculate(Map<String, List<Pair<Double, String>>> scoresAndTags) {
		return scoresAndTags.entrySet().stream()
				.mapToDouble(e -> calculate(e.getValue(), e.getKey()))
				.average().orElse(0.0);
	}
	
	/**
	 * Calculates the Area Under Receiver Operating Characteristic Curve for
	 * this data set
	 * @param scoresAndTags List of pairs (score,tag). Sorted in place by score.
	 * 
	 * @param goldTag tag counted as positive
	 * @return AUC score. Range from 0 to 1.
	 */
	public static double calculate(List<Pair<Double, String>> scoresAndTags, String goldTag) {
		// An empty or null list returns 0.0 before the gold tag is checked.
		if (CollectionUtils.isEmpty(scoresAndTags)) {
			return 0.0;
		} else if (StringUtils.isBlank(goldTag)) {
			throw new IllegalArgumentException("Gold tag must not be empty");
		}

		reverseSortPointsByScore(scoresAndTags);

		double areaUnderTheCurve = 0.0;

		int truePositive = 0;
		int falsePositive = 0;
		// falseNegative starts as the number of gold points not yet passed, trueNegative as the
		// number of other points; both count down.
		int falseNegative = (int) positiveCount(scoresAndTags, goldTag);
		int trueNegative = (int) negativeCount(scoresAndTags, goldTag);

		double previousFalsePositiveRate = 0;
		double previousTruePositiveRate = 0;

		for (int i = 0; i < scoresAndTags.size(); i++) {
			if (goldTag.equals(scoresAndTags.get(i).getRight())) {
				truePositive++;
				falseNegative--;
			} else {
				falsePositive++;
				trueNegative--;
			}

			// Only the last point of a run of equal scores emits a curve point, so tied scores
			// move TPR and FPR together as one diagonal segment.
			if (i + 1 >= scoresAndTags.size() ||
					!scoresAndTags.get(i + 1).getLeft().equals(scoresAndTags.get(i).getLeft())) {
				// FPR == 1 - Specificity
				double falsePositiveRate = falsePositiveRate(falsePositive, trueNegative);
				// TPR
				double currentTruePositiveRate = truePositiveRate(truePositive, falseNegative);

				// Steps with no FPR growth add no area but still update the previous TPR below.
				// Example: scores 0.9 gold, 0.8 other, 0.7 gold and 0.6 other give the points
				// (0,0.5), (0.5,0.5), (0.5,1) and (1,1), for an area of 0.25 + 0.5 = 0.75. A list
				// with no gold tags or only gold tags keeps TPR or FPR at 0 and returns 0.0.
				if (previousFalsePositiveRate < falsePositiveRate) {
					PolynomialSplineFunction f =
							new LinearInterpolator().interpolate(
									new double[] {
											previousFalsePositiveRate,
											falsePositiveRate
									},
									new double[] {
											previousTruePositiveRate,
											currentTruePositiveRate
									});
					areaUnderTheCurve += new TrapezoidIntegrator().integrate(10, f, previousFalsePositiveRate, falsePositiveRate);

				}

				previousFalsePositiveRate = falsePositiveRate;
				previousTruePositiveRate = currentTruePositiveRate;
			}
		}

		return areaUnderTheCurve;
	}


}
