/*
 * Picks, for each feature extractor, the feature hash with the highest precision, where precision
 * is tp / (tp + fp). Each pick is reported as one HeuristicResult, with the extractor id as
 * componentId and the precision as score. The inputs are first summed through a fresh
 * IeFeatureResultsAggregator, so repeated extractor-and-hash pairs are merged before scoring. The
 * private helpers repeat the same precision and best-feature steps on other inputs.
 */
package com.dorsadex.automl.search.heuristic.ie;

import com.google.common.collect.Lists;
import com.dorsadex.automl.search.heuristic.HeuristicResult;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class MaxPrecisionFESelectionIeHeuristic implements IeHeuristic {

    @Override
    public List<HeuristicResult> apply(Collection<IeFeatureExtractorResult> featureExtractorResults) {
        IeFeatureResultsAggregator featureResultsAggregator = new IeFeatureResultsAggregator();
        // The aggregator takes a List, so the collection is copied into one.
        featureResultsAggregator.add(Lists.newArrayList(featureExtractorResults));

        return featureResultsAggregator.getFeatureExtractorStats().entrySet()
                .stream()
                .map(entry -> {
                    final Pair<Long, Double> byPrecision = entry.getValue()
                            .getFeatureStats().entrySet()
                            .stream()
                            .map(e -> {
                                FeatureStatistics featureStatistics = e.getValue();
                                int tp = featureStatistics.getTp();
                                int fp = featureStatistics.getFp();
                                // A feature with no counts gets a precision of 0 instead of 0/0.
                                // For example, tp 3 and fp 1 give 0.75.
                                final double precision = tp + fp == 0 ? 0 : (double) tp / (tp + fp);
                                return Pair.of(e.getKey(), precision);
                            })
                            .max(Comparator.comparingDouble(Pair::getRight))
                            .orElse(Pair.of(0L, 0D));
                    return new HeuristicResult.Builder()
                            .componentId(entry.getKey())
                            .score(byPrecision.getValue())
                            .featureHash(byPrecision.getKey())
                            .build();
                })
                .collect(Collectors.toList());
    }

    /**
     * Maps each extractor's statistics to one result, exactly as apply does after aggregation.
     */
    private List<HeuristicResult> toHeuristicResults(Map<String, AggregatedStats> stats) {
        return stats.entrySet()
                .stream()
                .map(entry -> {
                    final Pair<Long, Double> byPrecision = entry.getValue()
                            .getFeatureStats().entrySet()
                            .stream()
                            .map(e -> {
                                FeatureStatistics featureStatistics = e.getValue();
                                int tp = featureStatistics.getTp();
                                int fp = featureStatistics.getFp();
                                final double precision = tp + fp == 0 ? 0 : (double) tp / (tp + fp);
                                return Pair.of(e.getKey(), precision);
                            })
                            .max(Comparator.comparingDouble(Pair::getRight))
                            .orElse(Pair.of(0L, 0D));
                    return new HeuristicResult.Builder()
                            .componentId(entry.getKey())
                            .score(byPrecision.getValue())
                            .featureHash(byPrecision.getKey())
                            .build();
                })
                .collect(Collectors.toList());
    }

    /**
     * Returns the highest-precision hash and its precision from one extractor's map, or hash 0
     * with precision 0 when the map is empty.
     */
    private Pair<Long, Double> findBestFeature(Map<Long, FeatureStatistics> featureStatistics) {
        return featureStatistics.entrySet()
                .stream()
                .map(e -> {
                    FeatureStatistics stats = e.getValue();
                    int tp = stats.getTp();
                    int fp = stats.getFp();
                    final double precision = tp + fp == 0 ? 0 : (double) tp / (tp + fp);
                    return Pair.of(e.getKey(), precision);
                })
                .max(Comparator.comparingDouble(Pair::getRight))
                .orElse(Pair.of(0L, 0D));
    }

    /**
     * Precision of one feature, or 0 when it has neither true nor false positives.
     */
    private static Double getPrecision(FeatureStatistics featureStatistics) {
        int tp = featureStatistics.getTp();
        int fp = featureStatistics.getFp();
        return tp + fp == 0 ? 0 : (double) tp / (tp + fp);
    }
}
