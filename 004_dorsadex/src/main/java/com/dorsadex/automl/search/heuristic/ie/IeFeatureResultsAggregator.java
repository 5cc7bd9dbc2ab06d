/*
 * Groups per-feature statistics by feature extractor id, creating an AggregatedStats the first
 * time an id is seen. Counts can come in as lists of extractor results or as lists of feature
 * hashes labelled with one annotation type.
 */
package com.dorsadex.automl.search.heuristic.ie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IeFeatureResultsAggregator {

    private Map<String, AggregatedStats> featureExtractorStats = new HashMap<>();

    public Map<String, AggregatedStats> getFeatureExtractorStats() {
        return featureExtractorStats;
    }

    /**
     * Results for the same extractor and hash are summed, not replaced.
     */
    public IeFeatureResultsAggregator add(List<IeFeatureExtractorResult> heuristicResults) {
        heuristicResults.forEach(heuristicResult -> {
            final String featureExtractorId = heuristicResult.getFeatureExtractorId();
            AggregatedStats stats = featureExtractorStats.computeIfAbsent(featureExtractorId, id -> new AggregatedStats());
            stats.add(heuristicResult);
        });
        return this;
    }

    public void add(String featureExtractorId, List<Long> features, TargetAnnotationType type) {
        AggregatedStats stats = featureExtractorStats.computeIfAbsent(featureExtractorId, id -> new AggregatedStats());
        // Each element counts once, so a hash listed twice is counted twice.
        features.forEach(it -> stats.add(it, type));
    }

}
