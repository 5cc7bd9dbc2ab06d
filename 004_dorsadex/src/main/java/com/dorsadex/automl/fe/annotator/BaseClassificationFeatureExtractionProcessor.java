/*
 * Extracts classification features from a document's first Content element by running a list of
 * feature extractors under a time-limited executor, with an optional copy of each extractor's
 * output going to a feature mapper and to a feature-importance service. initialize must run first:
 * it initialises the extractors and builds componentExecutor, which every other method uses. For
 * each document a subclass calls startDocumentProcessing, then extractFeatures, then
 * endDocumentProcessing. The document cache is filled from the extractors' declared indexes at the
 * start and cleaned at the end. Subclasses supply their settings through the self-typed Builder.
 */
package com.dorsadex.automl.fe.annotator;

import com.dorsadex.automl.register.ComponentRegisterUtils;
import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.nlp.uima.mapper.AutoMlFeatureMapper;
import com.dorsadex.nlp.uima.util.random.RandomSeed;
import com.dorsadex.nlp.uima.util.statistics.FeatureImportanceServiceFactory;
import com.dorsadex.nlp.uima.util.timeout.TimeLimitComponentExecutor;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.nlp.uima.model.cache.DefaultCacheBuilder;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDestroy;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseClassificationFeatureExtractionProcessor implements AutoMLProcessor {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Content is the focus element for every lifecycle call here (init, index registration,
     * document start), and it is also the element type extractFeatures passes to extract.
     */
    private static final Class<? extends Element> FOCUS_ELEMENT_CLASS = Content.class;
    private static final int FEATURE_EXTRACTOR_TIME_LIMIT_DEFAULT = 60;

    protected String languageModelFolder;
    protected List<FeatureExtractor<?>> featureExtractors;
    protected boolean enableFeatureImportance;

    private final LifecycleEventExecutor lifecycleExecutor = LifecycleEventExecutor.getInstance();
    private DefaultCacheBuilder indexBuilder = new DefaultCacheBuilder();
    /**
     * Built in initialize over the same extractor list; it hands out extractors through the
     * controller passed to execute.
     */
    private TimeLimitComponentExecutor<FeatureExtractor<?>> componentExecutor;
    private boolean interruptOnTimeout;
    private int feTimeLimit;
    private int numOfTimeoutsToBan;

    private final AutoMlFeatureMapper autoMlFeatureMapper;
    /**
     * Holds one generated id per extractor. It is filled only when a feature mapper is configured
     * and is null otherwise.
     */
    private Map<FeatureExtractor, String> extractorToId;

    /**
     * Copies the builder's settings as they are; the extractor list is assigned by reference, not
     * copied.
     */
    public <T extends BaseClassificationFeatureExtractionProcessor, B extends Builder<T, B>>
    BaseClassificationFeatureExtractionProcessor(final Builder<T, B> builder) {
        this.featureExtractors = builder.featureExtractors;
        this.languageModelFolder = builder.languageModelFolder;
        this.enableFeatureImportance = builder.enableFeatureImportance;
        this.interruptOnTimeout = builder.interruptOnTimeout;
        this.feTimeLimit = builder.feTimeLimit;
        this.numOfTimeoutsToBan = builder.numOfTimeoutsToBan;
        this.autoMlFeatureMapper = builder.autoMlFeatureMapper;
    }

    @OnInit
    public void initialize() {
        // Extractors are initialised before the executor is built, so they are ready before the
        // executor hands any of them out.
        initExtractors();

        // The check period is feTimeLimit seconds (60 unless the builder set it), with the
        // builder's timeout count (3 by default) and interrupt flag.
        this.componentExecutor =
                new TimeLimitComponentExecutor.Builder<FeatureExtractor<?>>(featureExtractors)
                        .checkPeriod(feTimeLimit, TimeUnit.SECONDS)
                        .numOfTimeoutsToBan(numOfTimeoutsToBan)
                        .interruptOnTimeout(interruptOnTimeout)
                        .build();

        if (Objects.nonNull(autoMlFeatureMapper)) {
            // Maps each extractor to its own id; if two list entries are equal keys, the merge
            // function keeps the first id and drops the second instead of throwing.
            this.extractorToId = featureExtractors.stream()
                    .collect(Collectors.toMap(Function.identity(), ComponentRegisterUtils::generateId, (s, s1) -> s));
        }
    }

    @OnDestroy
    public void destroy() {
        // Destroys every extractor, then clears the id map if a mapper had caused it to be built.
        lifecycleExecutor.executeDestroy(featureExtractors);
        if (Objects.nonNull(extractorToId)) {
            extractorToId.clear();
        }
    }

    /**
     * Registers each extractor's declared indexes against Content, then initialises the document's
     * cache from the builder's collected indexes before any extractor sees the document.
     */
    protected void startDocumentProcessing(final AutoMLDocument document) {
        featureExtractors.forEach(fe -> indexBuilder.addIndexData(lifecycleExecutor.findIndexes(fe.getClass()), FOCUS_ELEMENT_CLASS));
        document.initializeCache(indexBuilder.getIndexes());

        // Polls extractors one at a time until the controller returns empty. Each extractor is
        // reported through onCompleted or onError, and a failure is logged so the loop can move on
        // to the next extractor.
        componentExecutor.execute(controller -> {
            Optional<FeatureExtractor<?>> feOptional = controller.poll();
            while (feOptional.isPresent()) {
                FeatureExtractor<?> featureExtractor = feOptional.get();
                try {
                    lifecycleExecutor.executeOnDocumentStart(featureExtractor, document, FOCUS_ELEMENT_CLASS);
                    controller.onCompleted(featureExtractor);
                } catch (Exception e) {
                    logger.error(
                            "Error during on document start {} extractor {}",
                            document.getId(),
                            featureExtractor,
                            e
                    );
                    controller.onError(featureExtractor);
                }
                feOptional = controller.poll();
            }
        });
    }

    /**
     * Only the first Content element is used; if the document has none, no extractor runs and an
     * empty list is returned.
     */
    protected List<Feature> extractFeatures(final Document document) {
        final List<Feature> features = new ArrayList<>();
        final Optional<Content> mainText = document.findAll(Content.class)
                .stream()
                .findFirst();

        // Collects each extractor's raw output for the importance service, but only when feature
        // importance is enabled.
        final Map<FeatureExtractor<?>, Collection<Feature>> extractorResults = new HashMap<>();
        mainText.ifPresent(content -> componentExecutor.execute(controller -> {
            // Resets the controller before polling, because startDocumentProcessing already polled
            // the extractors through the same executor for this document.
            controller.startOver();
            Optional<FeatureExtractor<?>> feOptional = controller.poll();
            while (feOptional.isPresent()) {
                FeatureExtractor<?> featureExtractor = feOptional.get();
                try {
                    // Uses a raw cast because the wildcard-typed extractor cannot otherwise accept
                    // the document and content arguments.
                    final Collection<Feature> feFeatures = ((FeatureExtractor) featureExtractor).extract(document, content);
                    controller.onCompleted(featureExtractor);
                    // If the thread's interrupt flag is set after extract returns, the features
                    // are left out of the returned list. The mapper and the importance map below
                    // still receive them.
                    if (!Thread.currentThread().isInterrupted()) {
                        features.addAll(feFeatures);
                    }
                    if (Objects.nonNull(autoMlFeatureMapper)) {
                        // The mapper key is the id generated in initialize for this extractor.
                        autoMlFeatureMapper.put(extractorToId.get(featureExtractor), feFeatures);
                    }
                    if (enableFeatureImportance) {
                        extractorResults.put(
                                featureExtractor,
                                feFeatures
                        );
                    }
                } catch (Exception e) {
                    logger.error(
                            "Error during FE extract on document {} extractor {}",
                            document.getId(),
                            featureExtractor,
                            e
                    );
                    controller.onError(featureExtractor);
                }
                feOptional = controller.poll();
            }
            if (enableFeatureImportance) {
                // Runs once after all extractors finish, giving the service every extractor's
                // output for this document id.
                FeatureImportanceServiceFactory.getInstance()
                        .getClassificationLiblinearFeatureImportanceService()
                        .addStatisticToFeatures(
                                extractorResults,
                                document.getId()
                        );
            }
        }));

        if (RandomSeed.isFixedSeed()) {
            // With a fixed seed, features are returned in a stable sorted order
            Collections.sort(features);
        }

        return features;
    }

    /**
     * Tells the executor the document is done, runs each extractor's document-complete hook, then
     * drops the document cache built in startDocumentProcessing.
     */
    protected void endDocumentProcessing(final AutoMLDocument document) {
        componentExecutor.onDocumentCompleted();
        lifecycleExecutor.executeOnDocumentComplete(featureExtractors);
        document.cleanCache();
    }

    protected void initExtractors() {
        // A mutable HashMap copy of this single-entry map is what reaches the extractors' init.
        final Map<String, Object> componentParams = Collections.singletonMap("languageModelFolder", languageModelFolder);

        // With no extractors only a warning is logged; initialize still builds the executor, which
        // then has nothing to hand out.
        if (featureExtractors.isEmpty()) {
            logger.warn("Feature extraction without configured extractors");
        } else {
            LifecycleEventExecutor.getInstance().executeInit(
                    featureExtractors,
                    new HashMap<>(componentParams),
                    indexBuilder,
                    FOCUS_ELEMENT_CLASS
            );
        }
    }

    private void generateExtractorIds() {
        this.extractorToId = featureExtractors.stream()
                .collect(Collectors.toMap(Function.identity(), ComponentRegisterUtils::generateId, (s, s1) -> s));
    }

    /**
     * Self-typed builder: B is the concrete builder, so the shared setters return the subclass
     * type and chaining works without casts.
     */
    public static abstract class Builder<T extends BaseClassificationFeatureExtractionProcessor, B extends Builder<T, B>> {
        private List<FeatureExtractor<?>> featureExtractors = new ArrayList<>();
        private String languageModelFolder;
        private int feTimeLimit = FEATURE_EXTRACTOR_TIME_LIMIT_DEFAULT;
        private int numOfTimeoutsToBan = 3;
        private boolean interruptOnTimeout = false;
        private boolean enableFeatureImportance;
        private AutoMlFeatureMapper autoMlFeatureMapper;

        public B featureExtractors(final List<FeatureExtractor<?>> featureExtractors) {
            this.featureExtractors = featureExtractors;
            return asBuilder();
        }

        public B languageModelFolder(final String languageModelFolder) {
            this.languageModelFolder = languageModelFolder;
            return asBuilder();
        }

        /**
         * A null value keeps the current time limit, 60 seconds by default.
         */
        public B feTimeLimit(final Integer feTimeLimit) {
            if (feTimeLimit != null)
                this.feTimeLimit = feTimeLimit;
            return asBuilder();
        }

        /**
         * A null value keeps the current count, 3 by default.
         */
        public B numOfTimeoutsToBan(final Integer numOfTimeoutsToBan) {
            if (numOfTimeoutsToBan != null)
                this.numOfTimeoutsToBan = numOfTimeoutsToBan;
            return asBuilder();
        }

        public B interruptOnTimeout(final boolean interruptOnTimeout) {
            this.interruptOnTimeout = interruptOnTimeout;
            return asBuilder();
        }

        public B enableFeatureImportance(final boolean enableFeatureImportance) {
            this.enableFeatureImportance = enableFeatureImportance;
            return asBuilder();
        }

        public B autoMlFeatureMapper(final AutoMlFeatureMapper autoMLFeatureMapper) {
            this.autoMlFeatureMapper = autoMLFeatureMapper;
            return asBuilder();
        }

        public abstract T build();

        /**
         * Unchecked cast that relies on every subclass declaring itself as B.
         */
        private B asBuilder() {
            return (B) this;
        }
    }
}
