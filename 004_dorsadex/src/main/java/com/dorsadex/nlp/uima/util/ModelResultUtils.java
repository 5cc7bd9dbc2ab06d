/*
 * Turns classifier results into lookup maps.
 */
package com.dorsadex.nlp.uima.util;

import com.dorsadex.document.result.ModelResult;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers over classifier results.
 */
public final class ModelResultUtils {

    private ModelResultUtils() {
    }

    /**
     * @return class name to score, sorted by class name
     */
    public static Map<String, Double> getScoreMap(ModelResult modelResult) {
        List<String> classes = modelResult.getClasses();
        List<Double> scores = modelResult.getScores();
        Map<String, Double> scoreMap = new TreeMap<>();
        // Classes and scores are paired by position up to the shorter list; extras are dropped,
        // and a repeated class keeps its last score. Example: [b, a] with [0.2, 0.8] gives {a=0.8,
        // b=0.2}.
        for (int i = 0; i < Math.min(classes.size(), scores.size()); i++) {
            scoreMap.put(classes.get(i), scores.get(i));
        }
        return scoreMap;
    }
}
