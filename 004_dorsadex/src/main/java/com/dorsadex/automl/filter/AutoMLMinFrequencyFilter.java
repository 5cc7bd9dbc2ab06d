/*
 * Counts, for each feature hash, how many batches contain it, and keeps the hashes seen in at
 * least minFrequency batches (10 by default). A hash that occurs more than once within a single
 * batch goes into excludedFeatures and is dropped from the result for good, however often it
 * appears. filter only updates these counts. getFilteredFeatures builds a fresh set from the
 * running totals each time it is called.
 */
package com.dorsadex.automl.filter;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MultiSet;
import org.apache.commons.collections4.multiset.HashMultiSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoMLMinFrequencyFilter implements AutoMLFeaturesFilter {

    private static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public static final int DEFAULT_MIN_FREQUENCY = 10;

    /**
     * Never cleared, so one repeated occurrence excludes the hash for the filter's lifetime.
     */
    private final Set<Long> excludedFeatures = new LongOpenHashSet();
    /**
     * Missing keys read as 0, so addTo starts each new hash at 1.
     */
    private final Long2IntOpenHashMap featureFrequencies = new Long2IntOpenHashMap();
    private final int minFrequency;


    public AutoMLMinFrequencyFilter(int minFrequency) {
        this.minFrequency = minFrequency;
    }

    public AutoMLMinFrequencyFilter() {
        this(DEFAULT_MIN_FREQUENCY);
    }

    @Override
    public void filter(Collection<FeatureItem> items) {
        updateFeatureItemFrequencies(items);
    }

    @Override
    public Set<Long> getFilteredFeatures() {
        final Set<Long> frequentFeatures = getFrequentFeatures(minFrequency);
        final Set<Long> frequentAndNotExcludedKnownItemsFeatures = removeExcludedFeatures(frequentFeatures);
        logger.info("Filtered {} frequent features.", frequentAndNotExcludedKnownItemsFeatures.size());
        return frequentAndNotExcludedKnownItemsFeatures;
    }

    /**
     * Returns the live map, which keeps changing as batches arrive.
     */
    public Map<Long, Integer> getFeatureFrequencies() {
        return featureFrequencies;
    }

    /**
     * For a batch with hashes [5, 5, 7], hashes 5 and 7 each gain one batch, and 5 is also
     * excluded because it appears twice.
     */
    protected void updateFeatureItemFrequencies(Collection<FeatureItem> items) {
        final MultiSet<Long> itemFeatureFrequencies = items
                .stream()
                .map(FeatureItem::getFeatureNameHash)
                .collect(Collectors.toCollection(HashMultiSet::new));

        for (MultiSet.Entry<Long> itemFeatureFrequency : itemFeatureFrequencies.entrySet()) {
            final long featureNameHash = itemFeatureFrequency.getElement();
            final long count = itemFeatureFrequency.getCount();
            incrementFeatureFrequencies(featureNameHash);
            if (count > 1) {
                excludeRepeatableFeatures(featureNameHash);
            }
        }
    }

    protected void incrementFeatureFrequencies(long featureNameHash) {
        featureFrequencies.addTo(featureNameHash, 1);
    }

    protected void excludeRepeatableFeatures(long featureNameHash) {
        final boolean isAdded = excludedFeatures.add(featureNameHash);
        if (isAdded) {
            logger.debug("Repeatable feature name hash detected: {}", featureNameHash);
        }
    }

    /**
     * The test is greater than or equal, so a hash seen in exactly minFrequency batches is kept; a
     * minFrequency of 0 or less keeps every hash seen.
     */
    private Set<Long> getFrequentFeatures(int minFrequency) {
        final LongSet frequentFeatures = new LongOpenHashSet();

        final Iterator<Long2IntMap.Entry> iterator = featureFrequencies.long2IntEntrySet().iterator();
        while (iterator.hasNext()) {
            final Long2IntMap.Entry itemFeatureFrequency = iterator.next();
            if (itemFeatureFrequency.getIntValue() >= minFrequency) {
                frequentFeatures.add(itemFeatureFrequency.getLongKey());
            }
        }

        return frequentFeatures;
    }

    /**
     * Changes and returns the given set rather than a copy.
     */
    private Set<Long> removeExcludedFeatures(Set<Long> selectedFeatures) {
        selectedFeatures.removeAll(excludedFeatures);
        return selectedFeatures;
    }
}
