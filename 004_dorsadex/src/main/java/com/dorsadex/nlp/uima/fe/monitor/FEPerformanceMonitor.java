/*
 * Measures how long each feature extractor call takes and, when enabled, keeps the elapsed time
 * per extractor class name and method, then writes it to the log. A caller brackets each call with
 * onFeStart and onFeEnd, and onFeEnd must receive the same extractor or it throws
 * IllegalStateException. Only one extractor is tracked at a time: a second onFeStart before
 * onFeEnd replaces the first one's extractor, start time and method. Timings are collected only
 * after logPerformanceStatistics(true). onDocumentEnd and flushFEStatistics pass through to the
 * statistics object only while that flag is set.
 */
package com.dorsadex.nlp.uima.fe.monitor;

import com.dorsadex.nlp.uima.util.statistics.ComponentStatistics;
import com.dorsadex.nlp.uima.util.statistics.ComponentStatistics.Method;
import com.dorsadex.vds.nlp.fe.util.FeatureExtractorUtil;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FEPerformanceMonitor {

    /**
     * All lines from flushFEStatistics go to this class's logger at info level, one line per
     * element of the statistics stream.
     */
    private static final Logger fePerformanceLogger = LoggerFactory.getLogger(FEPerformanceMonitor.class);

    /**
     * Extractor, start time and method of the call in progress, set together by onFeStart and read
     * by onFeEnd.
     */
    private FeatureExtractor currentFe;
    private long currentFeStart;
    private Method currentMethod;

    private ComponentStatistics componentStatistics = new ComponentStatistics();
    private boolean logStatistics;

    public synchronized void onFeStart(FeatureExtractor fe, Method executedMethod) {
        currentFe = fe;
        currentFeStart = System.nanoTime();
        currentMethod = executedMethod;
    }

    public synchronized void onFeEnd(FeatureExtractor fe) {
        // The recorded name is taken from the extractor that was started, so the timing is stored
        // under that extractor's class.
        String startedFeName = FeatureExtractorUtil.getFeatureExtractorClass(currentFe).getName();

        // Objects.equals compares with equals and accepts nulls, so passing null here matches a
        // null currentFe.
        if (!Objects.equals(currentFe, fe)) {
            String endedFeName = FeatureExtractorUtil.getFeatureExtractorClass(fe).getName();

            String message = new StringBuilder("Wrong FE passed to the end. Expected: ")
                    .append(startedFeName)
                    .append(" but get: ")
                    .append(endedFeName)
                    .toString();

            throw new IllegalStateException(message);
        }

        if (logStatistics) {
            // Elapsed time is a difference of System.nanoTime readings; a start at 1,000 ns and an
            // end at 5,000 ns records 4,000 ns under the started name and method.
            componentStatistics.add(startedFeName, currentMethod, System.nanoTime() - currentFeStart);
        }
    }

    public void onDocumentEnd() {
        if (logStatistics) {
            componentStatistics.onDocumentEnd();
        }
    }

    public FeatureExtractor getCurrentFe() {
        return currentFe;
    }

    public synchronized void flushFEStatistics() {
        if (logStatistics) {
            componentStatistics.stream()
                    .forEach(fePerformanceLogger::info);
        }
    }

    /**
     * Changing the flag leaves the statistics already gathered in place; it only controls whether
     * later calls add, close or log them.
     */
    public void logPerformanceStatistics(boolean logStatistics) {
        this.logStatistics = logStatistics;
    }
}
