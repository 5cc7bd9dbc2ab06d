package com.dorsadex.automl.search.heuristic.classification;

import com.dorsadex.automl.search.heuristic.HeuristicResult;

import java.util.Collection;

public interface ClassificationHeuristic {

    /**
     * Initializes heuristic with the given training set features.
     *
     * @param featureResultsAggregator features aggregator
     */
    void init(ClassificationFeatureResultsAggregator featureResultsAggregator);

    /**
     * Call init first; returns the scored features that pass the heuristic's filter.
     */
    Collection<HeuristicResult> apply();
}
