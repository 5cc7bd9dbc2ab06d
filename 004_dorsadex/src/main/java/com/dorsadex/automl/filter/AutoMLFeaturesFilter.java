package com.dorsadex.automl.filter;

import java.util.Collection;
import java.util.Set;

/**
 * Provides API for filters used to remove unnecessary features. Accepts batches of document features and returns
 * set of non-filtered features hashed.
 */
public interface AutoMLFeaturesFilter {

    /**
     * Returns the hashes of the features that are kept after every batch passed to filter.
     */
    Set<Long> getFilteredFeatures();

    /**
     * Called once per batch of document features.
     */
    void filter(Collection<FeatureItem> items);

}
