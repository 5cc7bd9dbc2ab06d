/*
 * Holds parallel score and accuracy lists and looks up an accuracy between the two nearest scores.
 * predict walks the points in order, so it relies on the scores being ascending.
 */
package com.dorsadex.automl.statistics.learner.model.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a model score to the accuracy expected at that score for one field: a piecewise-linear curve through
 * (score, accuracy) points, held flat before the first and after the last point.
 */
public class ScoreAccuracyPerFieldInterpolationModel {

    private List<Double> scores = new ArrayList<>();
    private List<Double> accuracies = new ArrayList<>();

    /**
     * Leaves both lists empty, so predict returns 0.0 for every score.
     */
    public ScoreAccuracyPerFieldInterpolationModel() {
    }

    /**
     * @param scores ascending scores
     * @param accuracies the accuracy at each score
     */
    public ScoreAccuracyPerFieldInterpolationModel(List<Double> scores, List<Double> accuracies) {
        // Copies, so later changes to the caller's lists do not move the curve.
        this.scores = new ArrayList<>(scores);
        this.accuracies = new ArrayList<>(accuracies);
    }

    public List<Double> getScores() {
        return scores;
    }

    public List<Double> getAccuracies() {
        return accuracies;
    }

    /**
     * @return the interpolated accuracy; 0.0 when the model has no points
     */
    public Double predict(double score) {
        // Uses only as many points as both lists have; extra entries in the longer list are
        // ignored.
        int size = Math.min(scores.size(), accuracies.size());
        if (size == 0) {
            return 0.0;
        }
        if (score <= scores.get(0)) {
            return accuracies.get(0);
        }
        for (int i = 1; i < size; i++) {
            double x1 = scores.get(i);
            if (score <= x1) {
                double x0 = scores.get(i - 1);
                double y0 = accuracies.get(i - 1);
                double y1 = accuracies.get(i);
                // Equal neighbouring scores would divide by zero, so the right point's accuracy is
                // used. Example: points (0.2, 0.5) and (0.6, 0.9) give 0.7 at score 0.4.
                return x1 == x0 ? y1 : y0 + (y1 - y0) * (score - x0) / (x1 - x0);
            }
        }
        return accuracies.get(size - 1);
    }
}
