/*
 * Hands out components from a shared list one at a time to a worker, times each run, and keeps
 * per-document sets of failed and timed-out components that later polls skip. A watchdog thread
 * calls isTimeLimitExpired while a component runs, and onCompleted or onError closes each run.
 * onDocumentCompleted turns the document's timeouts into counts and bans components that time out
 * too often for all later documents. It then resets the per-document state. The expected order per
 * document is repeated poll followed by onCompleted or onError, then a final onDocumentCompleted.
 */
package com.dorsadex.nlp.uima.util.timeout;

import com.google.common.collect.ConcurrentHashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;
import com.dorsadex.nlp.uima.util.statistics.ComponentStatistics;
import com.dorsadex.vds.nlp.fe.util.FeatureExtractorUtil;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeLimitComponentController<T> {

    private static final Logger logger = LoggerFactory.getLogger(TimeLimitComponentController.class);

    private static final int DEFAULT_NUM_TIMEOUTS_TO_BAN = 3;

    private final List<T> components;
    /**
     * Next list position to try. Only poll increments it and only startOver sets it back to zero,
     * so each position is claimed once per pass even when several threads poll.
     */
    private AtomicInteger index = new AtomicInteger();

    /**
     * Time limit per component per document, in nanoseconds; the constructor converts from the
     * caller's unit, so 500 ms becomes 500,000,000.
     */
    private long timeLimit;

    /**
     * Accumulated run time in nanoseconds per component within the current document; cleared in
     * onDocumentCompleted.
     */
    private ConcurrentHashMap<T, AtomicLong> performanceMap = new ConcurrentHashMap<>();


    private Set<T> failedComponents = Sets.newConcurrentHashSet();

    private Set<T> timedOutComponents = Sets.newConcurrentHashSet();

    /**
     * Component now running and, below, its nanoTime start (-1 when nothing runs); volatile
     * because the watchdog thread reads them while the worker thread writes them.
     */
    private volatile T currentComponent;

    private volatile long currentStart = -1;

    private int numOfTimeoutsToBan = DEFAULT_NUM_TIMEOUTS_TO_BAN;
    /**
     * Number of documents in which each component timed out; never cleared, so it spans the
     * controller's whole lifetime.
     */
    private Multiset<T> timeoutCounters = ConcurrentHashMultiset.create();
    /**
     * Components excluded from every later poll once their timeout count reaches
     * numOfTimeoutsToBan.
     */
    private Set<T> blacklistedComponents = Sets.newConcurrentHashSet();
    private boolean logStatistics;
    private boolean skipTimeoutComponent;

    private ComponentStatistics componentStatistics = new ComponentStatistics();

    public TimeLimitComponentController(List<T> components, long timeLimit, TimeUnit unit) {
        this.components = components;
        this.timeLimit = TimeUnit.NANOSECONDS.convert(timeLimit, unit);
    }

    public Optional<T> poll() {
        // An interrupt here means the executor cancelled this task, so no further component is
        // started on the cancelled thread.
        if (Thread.currentThread().isInterrupted()) {
            logger.warn("Poll is canceled! Thread is interrupted!");
            return Optional.empty();
        }
        // getAndIncrement claims each index atomically. Unavailable components are skipped, and
        // once the list is exhausted the index ends past its end, which isEmpty relies on.
        for (int i = index.getAndIncrement(); i < components.size(); i = index.getAndIncrement()) {
            T comp = components.get(i);
            if (!isUnavailable(comp)) {
                currentComponent = comp;
                currentStart = System.nanoTime();
                return Optional.of(comp);
            }
        }
        return Optional.empty();
    }

    private boolean isUnavailable(T comp) {
        return blacklistedComponents.contains(comp) ||
                failedComponents.contains(comp) ||
                timedOutComponents.contains(comp);
    }

    public void onCompleted(T component) {
        onCompleted(component, null);
    }

    public void onCompleted(T component, ComponentStatistics.Method method) {
        if (Thread.currentThread().isInterrupted()) {
            logger.warn("Poll is canceled! Thread is interrupted!");
            return;
        }
        // Elapsed time since the matching poll is added to the time this component already used in
        // this document, so with a 500 ms limit two runs of 300 ms each exceed it.
        long componentExecutionTime = System.nanoTime() - currentStart;
        // sum up component execution time during same document
        long totalComponentExecutionTime = performanceMap.computeIfAbsent(component, c -> new AtomicLong()).addAndGet(componentExecutionTime);

        if (skipTimeoutComponent && totalComponentExecutionTime > timeLimit) {
            // can't prevent to exceed time limit!!! Add component to timed out
            logger.warn("Component {} has completed for {} ms and exceeded time limit {} ms ", currentComponent, TimeUnit.MILLISECONDS.convert(totalComponentExecutionTime, TimeUnit.NANOSECONDS),
                    TimeUnit.MILLISECONDS.convert(timeLimit, TimeUnit.NANOSECONDS));
            timedOutComponents.add(currentComponent);
        }
        // Statistics must be recorded before currentComponent is cleared below, because the class
        // name is read from it.
        if (logStatistics) {
            componentStatistics.add(getCurrentComponentClassName(), method, componentExecutionTime);
        }
        currentComponent = null;
        currentStart = -1;
    }

    public void onError(T component) {
        logger.warn("Component {} has failed with error", component);
        if (Thread.currentThread().isInterrupted()) {
            logger.warn("onError is canceled! Thread is interrupted!");
            return;
        }
        // A failure bars the component only for the rest of this document, since the set is
        // cleared in onDocumentCompleted.
        failedComponents.add(component);
        currentComponent = null;
        currentStart = -1;
    }


    public void startOver() {
        index.set(0);
        currentComponent = null;
        currentStart = -1;
    }


    public boolean isTimeLimitExpired() {
        // Read once into a local so all checks below refer to one component even if the worker
        // moves on meanwhile.
        T comp = currentComponent;
        // no component is running
        if (comp == null) {
            return false;
        }
        long execTime = 0;
        AtomicLong execTimesForComp = performanceMap.get(comp);
        if (execTimesForComp != null) {
            execTime += execTimesForComp.get();
        }
        long start = currentStart;
        if (start != -1) {
            // process is in progress
            execTime += (System.nanoTime() - start);
        }

        // Compares earlier runs in this document plus the run still in progress against the limit.
        boolean isTimeLimitExpired = execTime > timeLimit;
        if (isTimeLimitExpired) {
            if (skipTimeoutComponent) {
                logger.warn("Component {} is running for {} ms and exceeded time limit {} ms ", currentComponent, TimeUnit.MILLISECONDS.convert(execTime, TimeUnit.NANOSECONDS),
                        TimeUnit.MILLISECONDS.convert(timeLimit, TimeUnit.NANOSECONDS));
                timedOutComponents.add(comp);
            } else {
                logger.warn("Component {} is running for {} ms!", currentComponent, TimeUnit.MILLISECONDS.convert(execTime, TimeUnit.NANOSECONDS));
            }
        }
        // if components is changing then return false
        return currentComponent == comp && isTimeLimitExpired;
    }

    public void onDocumentCompleted() {
        // A component counts at most once per document because the set holds no duplicates. With
        // the default of 3, a component that times out in three documents is banned at the third
        // call.
        timedOutComponents.forEach(c -> {
            timeoutCounters.add(c);
            int timeoutCount = timeoutCounters.count(c);
            if (timeoutCount >= numOfTimeoutsToBan) {
                blacklistedComponents.add(c);
                logger.error("Add {} to ban list because timeout happens {} times.", c, timeoutCount);
            }
        });
        if (logStatistics) {
            componentStatistics.onDocumentEnd();
        }
        failedComponents.clear();
        timedOutComponents.clear();
        performanceMap.clear();
        // Resets the index so the next document polls again from the first component.
        startOver();
    }

    public void flushStatistics() {
        if (logStatistics) {
            componentStatistics.logStatistics();
        }

    }


    public int size() {
        return components.size();
    }


    public int getTimedOutCount(T component) {
        return timeoutCounters.count(component);
    }

    protected boolean isEmpty() {
        // True for a null or empty list, or once poll has moved the index past the end.
        return CollectionUtils.isEmpty(components) || index.get() >= components.size();
    }


    protected Collection<T> getFailed() {
        return new HashSet<>(failedComponents);
    }


    protected Collection<T> getTimedOut() {
        return new HashSet<>(timedOutComponents);
    }


    protected long getExecutionTime(T c) {
        // Valid only for components that completed at least once in the current document; for any
        // other, get returns null and this call throws NullPointerException.
        return performanceMap.get(c).get();
    }

    public TimeLimitComponentController<T> setNumOfTimeoutsToBan(int numOfTimeoutsToBan) {
        this.numOfTimeoutsToBan = numOfTimeoutsToBan;
        return this;
    }

    public TimeLimitComponentController<T> setLogStatistics(boolean logStatistics) {
        this.logStatistics = logStatistics;
        return this;
    }

    public TimeLimitComponentController<T> setSkipTimeoutComponent(boolean skipTimeoutComponent) {
        this.skipTimeoutComponent = skipTimeoutComponent;
        return this;
    }

    private String getCurrentComponentClassName() {
        // Feature extractors are reported under the class FeatureExtractorUtil resolves for them;
        // other components are reported under their own runtime class.
        if (currentComponent instanceof FeatureExtractor) {
            return FeatureExtractorUtil.getFeatureExtractorClass((FeatureExtractor) currentComponent).getName();
        }
        return currentComponent.getClass().getName();
    }
}
