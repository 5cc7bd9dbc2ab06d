/*
 * Gathers feature batches into a pool of up to 50 FeaturesGroups and folds them into one
 * accumulated FeaturesGroups. getFilteredFeatures returns the hashes that the accumulator's
 * selectNonDuplicatesFeatures picks. filter places each batch by a running counter modulo 50, and
 * after 500 batches the pool is merged and added to the accumulator. getFilteredFeatures does the
 * same flush first, so recent batches are included.
 */
package com.dorsadex.automl.filter;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoMLDuplicatesFeatureFilter implements AutoMLFeaturesFilter {

    private static final int POOL_SIZE = 50;
    private static final int BUFFER_SIZE = 500;

    private static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private List<FeaturesGroups> pool = new ArrayList<>(POOL_SIZE);
    private FeaturesGroups merger = new FeaturesGroups(Collections.emptyList());
    private int index;


    @Override
    public Set<Long> getFilteredFeatures() {
        mergePool();
        Set<Long> nonDuplicateFeatures = merger.selectNonDuplicatesFeatures();
        logger.info("Filtered {} non duplicates features.", nonDuplicateFeatures.size());
        return nonDuplicateFeatures;
    }

    @Override
    public void filter(Collection<FeatureItem> items) {
        // Starting from zero, batch 0 fills slot 0 and batch 50 is merged into slot 0 again, so by
        // batch 500 each of the 50 slots holds ten batches.
        int idx = index % POOL_SIZE;
        FeaturesGroups featuresGroups = new FeaturesGroups(items);

        if (pool.size() <= idx) {
            pool.add(featuresGroups);
        } else {
            pool.set(idx, pool.get(idx).merge(featuresGroups));
        }

        index++;

        if (index >= BUFFER_SIZE) {
            mergePool();
            index = 0;
        }
    }


    /**
     * The empty check matters because mergeRange reads pool.get(from) and cannot handle an empty
     * range.
     */
    private void mergePool() {
        if (!pool.isEmpty()) {
            FeaturesGroups groups = mergeRange(0, pool.size());
            merger = merger.merge(groups);
            pool.clear();
        }
    }

    /**
     * Splits the range in halves and merges recursively. With 5 entries it computes (0 merge 1)
     * merge (2 merge (3 merge 4)), and a one-entry range returns that entry.
     */
    private FeaturesGroups mergeRange(final int from, final int to) {
        final int len = to - from;
        if (len > 1) {
            final int m = from + (len / 2);
            final FeaturesGroups l = mergeRange(from, m);
            final FeaturesGroups r = mergeRange(m, to);
            return l.merge(r);
        } else {
            return pool.get(from);
        }
    }

}
