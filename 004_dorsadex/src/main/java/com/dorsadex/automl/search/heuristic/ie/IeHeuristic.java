/*
 * Contract for turning a collection of feature extractor results into heuristic results.
 */
package com.dorsadex.automl.search.heuristic.ie;

import com.dorsadex.automl.search.heuristic.HeuristicResult;

import java.util.Collection;

public interface IeHeuristic {
    
    public Collection<HeuristicResult> apply(Collection<IeFeatureExtractorResult> featureExtractorResult);
}
