/*
 * Skeleton for classification heuristics; init must run before apply because apply reads the
 * stored aggregator. apply scores every feature known to the aggregator through the subclass's
 * getFeatureScore and tags each result with that feature's extractor id. It then keeps only the
 * highest-scoring results, up to a limit derived from the document count.
 */
package com.dorsadex.automl.search.heuristic.classification;

import com.dorsadex.automl.search.heuristic.HeuristicResult;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseClassificationHeuristic implements ClassificationHeuristic {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    protected ClassificationFeatureResultsAggregator featureResultsAggregator;

    @Override
    public void init(ClassificationFeatureResultsAggregator featureResultsAggregator) {
        // Having fewer than two classes is only logged; the aggregator is stored regardless.
        if (featureResultsAggregator.getNumberOfClasses() < 2) {
            logger.info("Training set contains documents with less than two classes");
        }
        this.featureResultsAggregator = featureResultsAggregator;
    }

    @Override
    public List<HeuristicResult> apply() {

        Set<Long> features = featureResultsAggregator.getFeatures();
        List<HeuristicResult> allResults = features.stream()
                .map(this::createHeuristicResult)
                .collect(Collectors.toList());

        return filterHeuristicResults(allResults);
    }

    protected abstract double getFeatureScore(long feature);

    protected List<HeuristicResult> filterHeuristicResults(Collection<HeuristicResult> heuristicResults) {
        int limit = getHeuristicsResultsLimit();
        return heuristicResults.stream()
                .sorted(Comparator.comparingDouble(HeuristicResult::getScore).reversed())
                .limit(limit)
                .collect(Collectors.toList());
    }

    /**
     * The limit is one fewer than the number of distinct documents. With 5 documents the top 4
     * results survive; with 0 or 1 document the limit is 0 and apply returns an empty list.
     */
    protected int getHeuristicsResultsLimit() {
        int totalDocumentCount = featureResultsAggregator.getNumberOfDocuments();

        int limit = totalDocumentCount - 1;

        return Math.max(limit, 0);
    }

    private List<HeuristicResult> buildAllResults() {
        Set<Long> features = featureResultsAggregator.getFeatures();

        return features.stream()
                .map(this::createHeuristicResult)
                .collect(Collectors.toList());
    }

    private HeuristicResult createHeuristicResult(long feature) {
        // The extractor id is whichever one the aggregator recorded last for this hash.
        String featureExtractorId = featureResultsAggregator.getFeatureExtractorIdByFeature(feature);
        return new HeuristicResult.Builder()
                .componentId(featureExtractorId)
                .featureHash(feature)
                .score(getFeatureScore(feature))
                .build();

    }
}
