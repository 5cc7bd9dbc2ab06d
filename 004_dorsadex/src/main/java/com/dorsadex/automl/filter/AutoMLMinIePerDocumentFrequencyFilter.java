/*
 * Counts each distinct hash once per batch, as its parent does, but never calls
 * excludeRepeatableFeatures, so excludedFeatures stays empty. A hash repeated inside a batch, as
 * in [5, 5, 7], still counts once and is not dropped.
 */
package com.dorsadex.automl.filter;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public class AutoMLMinIePerDocumentFrequencyFilter extends AutoMLMinFrequencyFilter {

    public AutoMLMinIePerDocumentFrequencyFilter(int minFrequency) {
        super(minFrequency);
    }

    public AutoMLMinIePerDocumentFrequencyFilter() {
        super();
    }

    @Override
    protected void updateFeatureItemFrequencies(Collection<FeatureItem> items) {
        final Set<Long> distinctFeatures = items
                .stream()
                .map(FeatureItem::getFeatureNameHash)
                .collect(Collectors.toCollection(LongOpenHashSet::new));

        distinctFeatures.forEach(this::incrementFeatureFrequencies);
    }

}
