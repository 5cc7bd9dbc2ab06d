/*
 * Passes batches of feature items from any caller to a set of filters on one background consumer
 * thread, then returns the hashes that every filter keeps. add puts batches on an unbounded FIFO
 * queue. The consumer, started in the constructor, hands each batch to every filter in the
 * collection's order until it takes the terminal group. stopAndGetFilteredFeatures queues that
 * terminal group, waits for the consumer to return and then intersects the filters' results on the
 * caller's thread. It belongs after the last add, because batches queued later are never consumed.
 */
package com.dorsadex.automl.filter;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoMLFeaturesFilterExecutor {

    private static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Daemon threads keep the consumer from holding the JVM open.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool(new ThreadFactoryBuilder()
            .setNameFormat("Features-featuresFilter-thread-%d").setDaemon(true).build());

    /**
     * The queue is unbounded, so put in add does not wait for space.
     */
    private final BlockingQueue<FeatureGroup> featureGroupsQueue = new LinkedBlockingQueue<>();
    private final Collection<? extends AutoMLFeaturesFilter> featuresFilters;

    public AutoMLFeaturesFilterExecutor(Collection<? extends AutoMLFeaturesFilter> featuresFilters) {
        this.featuresFilters = featuresFilters;
        startConsumerThread();
    }

    public void add(Collection<FeatureItem> featureItems) {
        try {
            featureGroupsQueue.put(new FeatureGroup(featureItems));
        } catch (InterruptedException e) {
            // The interrupt flag is restored before wrapping, so callers can still see the
            // interrupt.
            Thread.currentThread().interrupt();
            throw new SdkException(e);
        }
    }

    public Set<Long> stopAndGetFilteredFeatures() {
        shutdownExecutor();
        return collectFilteredFeatures();
    }

    @VisibleForTesting
    protected int getFeatureGroupsSize() {
        return featureGroupsQueue.size();
    }

    /**
     * Starts from a copy of the first filter's set and keeps only the hashes the others also
     * return, e.g. {1,2,3} and {2,3,4} give {2,3}; with no filters the result is an empty set.
     */
    private Set<Long> collectFilteredFeatures() {
        Set<Long> result = null;

        for (AutoMLFeaturesFilter featuresFilter : featuresFilters) {
            if (result == null) {
                result = new HashSet<>(featuresFilter.getFilteredFeatures());
            } else {
                result.retainAll(featuresFilter.getFilteredFeatures());
            }
        }

        return result != null ? result : Collections.emptySet();
    }

    private void shutdownExecutor() {
        try {
            // The terminal group lands behind every batch already queued, so FIFO order ensures
            // those batches reach the filters first; the logged count includes it.
            featureGroupsQueue.put(FeatureGroup.getTerminalGroup());
            logger.info("{} items are left in the queue before executor shutdown.", featureGroupsQueue.size());
            executorService.shutdown();
            // Waits with no practical time limit until the consumer has returned.
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            logger.info("{} items are left in the queue.", featureGroupsQueue.size());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SdkException(e);
        }
    }

    private void startConsumerThread() {
        executorService.execute(this::consumeFeatureGroups);
    }

    /**
     * The loop ends only on the terminal group or an interrupt.
     */
    @SuppressWarnings("InfiniteLoopStatement")
    private void consumeFeatureGroups() {
        try {
            while (true) {
                final FeatureGroup featureGroup = featureGroupsQueue.take();

                if (featureGroup.terminal) {
                    return;
                } else {
                    final Collection<FeatureItem> featureData = featureGroup.featureItems;
                    // Every filter receives the same collection instance.
                    featuresFilters.forEach(featuresFilter -> featuresFilter.filter(featureData));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SdkException(e);
        }
    }

    /**
     * Queue entry holding either one batch or the end marker; the terminal group carries no items.
     */
    private static class FeatureGroup {
        private Collection<FeatureItem> featureItems;
        private boolean terminal;

        private FeatureGroup(boolean terminal) {
            this.terminal = true;
        }

        public FeatureGroup(Collection<FeatureItem> featureItems) {
            this.featureItems = featureItems;
        }

        public static FeatureGroup getTerminalGroup() {
            return new FeatureGroup(true);
        }

    }

}
