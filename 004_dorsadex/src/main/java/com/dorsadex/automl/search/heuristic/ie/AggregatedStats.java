/*
 * Accumulates true- and false-positive counts per feature hash for a single feature extractor.
 * Counts come either from precomputed extractor results or from one annotation at a time. Both add
 * methods create the entry on first sight of a hash and return this for chaining.
 */
package com.dorsadex.automl.search.heuristic.ie;

import java.util.HashMap;
import java.util.Map;

public class AggregatedStats {

    private Map<Long, FeatureStatistics> featureHashToStats = new HashMap<>();

    /**
     * Returns the live internal map, so changes to it affect later adds and printing.
     */
    public Map<Long, FeatureStatistics> getFeatureStats() {
        return featureHashToStats;
    }

    public AggregatedStats add(IeFeatureExtractorResult ieFeatureExtractorResult) {
        final long featureNameHash = ieFeatureExtractorResult.getFeatureNameHash();
        final FeatureStatistics stats = featureHashToStats.computeIfAbsent(featureNameHash, (v) -> new FeatureStatistics());
        stats.recalculate(ieFeatureExtractorResult);
        return this;
    }

    public AggregatedStats add(long featureHash, TargetAnnotationType type) {
        featureHashToStats.putIfAbsent(featureHash, new FeatureStatistics());
        final FeatureStatistics stats = featureHashToStats.get(featureHash);
        stats.increment(type);
        return this;
    }
}
