/*
 * Runs feature extractors on a document under a time limit, through a TimeLimitComponentExecutor
 * that init builds. init runs the extractors' lifecycle init and then builds the executor from the
 * timeout and the ban, interrupt and statistics settings, so the setters only take effect if
 * called before init. startDocument and extractFeatures each hand the executor a task that polls
 * extractors from its controller and reports completion or error for each one. endDocument and
 * destroy close out the document, the extractors and the executor in turn.
 */
package com.dorsadex.nlp.uima.feature.executor;

import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.nlp.uima.util.statistics.ComponentStatistics;
import com.dorsadex.nlp.uima.util.timeout.TimeLimitComponentController;
import com.dorsadex.nlp.uima.util.timeout.TimeLimitComponentExecutor;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoMLSeparateTimeLimitFeatureExtractionExecutor implements AutoMLFeatureExtractionExecutor {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private static final int DEFAULT_NUM_TIMEOUTS_TO_BAN = 3;

    private final LifecycleEventExecutor featureExtractionLifecycleExecutor
            = LifecycleEventExecutor.getInstance();

    private long feTimeout;
    private int numOfTimeoutsToBan = DEFAULT_NUM_TIMEOUTS_TO_BAN;
    private List<? extends FeatureExtractor> extractors;
    private TimeLimitComponentExecutor<FeatureExtractor> componentExecutor;
    private boolean logStatistics;
    private boolean interruptOnTimeout;

    public AutoMLSeparateTimeLimitFeatureExtractionExecutor(long timeout, TimeUnit timeUnit) {
        // Stored in milliseconds and later used as the executor's check period; for example, 2
        // seconds becomes 2000.
        this.feTimeout = TimeUnit.MILLISECONDS.convert(timeout, timeUnit);
    }

    @Override
    public void init(List<? extends FeatureExtractor> extractors, CacheBuilder cacheBuilder, Class<? extends Element> elementClass) {
        this.extractors = extractors;
        // Lifecycle init runs before the executor is built, with a fresh empty map as its second
        // argument.
        featureExtractionLifecycleExecutor.executeInit(this.extractors, new HashMap<>(), cacheBuilder, elementClass);

        // The builder gets its own copy of the extractor list, so later changes to the caller's
        // list do not reach it.
        componentExecutor = new TimeLimitComponentExecutor.Builder<FeatureExtractor>(new ArrayList<>(this.extractors))
                .checkPeriod(feTimeout, TimeUnit.MILLISECONDS)
                .numOfTimeoutsToBan(numOfTimeoutsToBan)
                .interruptOnTimeout(interruptOnTimeout)
                .logStatistics(logStatistics)
                .build();
    }

    @Override
    public void startDocument(Document document, Class<? extends Element> elementClass) {
        componentExecutor.execute(controller -> {
            Optional<FeatureExtractor> optional = controller.poll();
            // Polls until the controller returns empty. An exception from one extractor is logged
            // and reported through onError, and the loop goes on to the next extractor.
            while (optional.isPresent()) {

                FeatureExtractor extractor = optional.get();

                try {
                    featureExtractionLifecycleExecutor.executeOnDocumentStart(extractor, document, elementClass);
                    controller.onCompleted(extractor, ComponentStatistics.Method.FE_ON_START);
                } catch (Exception e) {
                    logger.error("Error during on document start {} extractor {}", document.getId(), extractor, e);
                    controller.onError(extractor);
                }

                optional = controller.poll();
            }
        });
    }

    @Override
    public void extractFeatures(Document document, Collection<? extends Element> focusElements, Consumer<AutoMLFocusFeatures> consumer) {
        // The queue is kept outside the task, so an element leaves it only after its extraction
        // finished without interruption, and an interrupted element stays at the head.
        LinkedList<? extends Element> taskList = new LinkedList<>(focusElements);

        componentExecutor.execute(controller -> {
            // Called before the first element and again before each later one, so every element
            // begins its own round of controller.poll() calls.
            controller.startOver();
            Element element = taskList.peek();

            while (element != null) {
                AutoMLFocusFeatures features = extractFeaturesForElement(document, controller, element);

                // leave the element queued if the run was interrupted by a timeout
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                // The element is dequeued and its features are passed to the consumer only after
                // the interrupt check. A run cut short therefore never delivers partial features.
                taskList.poll();
                controller.startOver();
                consumer.accept(features);
                element = taskList.peek();
            }
        });
    }

    @Override
    public void endDocument(Document document) {
        // The executor is told first, then the extractors' document-complete lifecycle runs, then
        // the document cache is cleared. The document must be an AutoMLDocument, or the cast
        // throws ClassCastException.
        componentExecutor.onDocumentCompleted();
        featureExtractionLifecycleExecutor.executeOnDocumentComplete(extractors);
        ((AutoMLDocument) document).cleanCache();
    }

    @Override
    public void destroy() {
        // Extractors are destroyed through their lifecycle before the executor itself.
        featureExtractionLifecycleExecutor.executeDestroy(extractors);
        componentExecutor.destroy();
    }

    /**
     * The setters return this for chaining. Since init reads these fields once when building the
     * executor, they must be called before init.
     */
    public AutoMLSeparateTimeLimitFeatureExtractionExecutor setNumOfTimeoutsToBan(int numOfTimeoutsToBan) {
        this.numOfTimeoutsToBan = numOfTimeoutsToBan;
        return this;
    }

    public AutoMLSeparateTimeLimitFeatureExtractionExecutor setLogStatistics(boolean logStatistics) {
        this.logStatistics = logStatistics;
        return this;
    }

    public AutoMLSeparateTimeLimitFeatureExtractionExecutor setInterruptOnTimeout(boolean interruptOnTimeout) {
        this.interruptOnTimeout = interruptOnTimeout;
        return this;
    }

    /**
     * Reads the timeout count for the extractor from the executor's controller, so init must
     * already have run.
     */
    protected int getTimeouts(FeatureExtractor extractor) {
        return this.componentExecutor.getController().getTimedOutCount(extractor);
    }

    /**
     * Polls extractors one at a time until none are left, adding each non-null result under its
     * extractor. An extractor that throws is logged, reported through onError, and gets no entry
     * for this element.
     */
    private static AutoMLFocusFeatures extractFeaturesForElement(Document document, TimeLimitComponentController<FeatureExtractor> controller, Element element) {
        AutoMLFocusFeatures features = new AutoMLFocusFeatures(element);
        Optional<FeatureExtractor> optional = controller.poll();

        while (optional.isPresent()) {

            FeatureExtractor extractor = optional.get();

            try {
                Collection<Feature> extractorFeatures = extractor.extract(document, element);
                // Completion is reported even when the extractor returned null and nothing is
                // added.
                controller.onCompleted(extractor, ComponentStatistics.Method.FE_EXTRACT);

                if (extractorFeatures != null) {
                    features.add(extractor, extractorFeatures);
                }
            } catch (Exception e) {
                logger.error("Error during FE extract on document {} extractor {}", document.getId(), extractor, e);
                controller.onError(extractor);
            }

            optional = controller.poll();
        }

        return features;
    }
}
