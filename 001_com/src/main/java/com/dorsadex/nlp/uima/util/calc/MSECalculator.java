package com.dorsadex.nlp.uima.util.calc;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class MSECalculator {
	
	/**
	 * Unweighted mean over tags, each list scored with its key as the gold tag; an empty map gives
	 * 0.0.
	 */
	public static double calculate(Map<String, List<Pair<Double, String>>> scoresAndTags) {
		return scoresAndTags.entrySet().stream()
				.mapToDouble(e -> calculate(e.getValue(), e.getKey()))
				.average().orElse(0.0);
	}

	/**
	 * Calculates the Mean squared error for the {@code scoresAndTags}
	 * 
	 * @param scoresAndTags List of pairs (score,tag).
	 * @param goldTag tag whose expected score is 1, all other tags expect 0
	 * @return Mean squared error. 0 means ideal predictions.
	 */
	public static double calculate(List<Pair<Double, String>> scoresAndTags, String goldTag) {
		// Empty input returns before the gold tag check, so a blank tag is not rejected then.
		if (CollectionUtils.isEmpty(scoresAndTags)) {
			return 0.0;
		} else if (StringUtils.isBlank(goldTag)) {
			throw new IllegalArgumentException("Gold tag must not be empty");
		}
		
		double squaredErrorSum = 0.0;

		for (Pair<Double, String> pair : scoresAndTags) {
			double prediction = pair.getLeft();
			double gold = pair.getRight().equals(goldTag) ? 1.0 : 0.0;
			squaredErrorSum += Math.pow(prediction - gold, 2);
		}

		// Example: a gold point scored 0.8 and another point scored 0.3 give (0.04 + 0.09) / 2 =
		// 0.065.
		return squaredErrorSum / scoresAndTags.size();
	}
}
