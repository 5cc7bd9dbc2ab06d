/*
 * Base for processors that run feature extractors over elements and then turn the results into
 * chunks. A subclass-specific Builder collects the element classes, the extractors, the chunking
 * class and the timeout settings, and the constructor copies them. initialize then builds a
 * time-limited executor, registers it with the extractors, records each extractor's index types
 * for the focus class, and creates the chunking reflectively. The executor, the index builder and
 * the chunking are protected, for subclasses to use once initialize has run.
 */
package com.dorsadex.nlp.uima.annotator;

import com.dorsadex.nlp.automl.chunking.AutoMLChunking;
import com.dorsadex.nlp.automl.chunking.AutoMLExpandableBiesoChunking;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.feature.executor.AutoMLFeatureExtractionExecutor;
import com.dorsadex.nlp.uima.feature.executor.AutoMLSeparateTimeLimitFeatureExtractionExecutor;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.nlp.uima.model.cache.DefaultCacheBuilder;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Base {@link AutoMLProcessor} that executes feature extractors to get features for further predictions.
 *
 * @param <S> the type of element feature extractors will be applied on
 * @param <F> the type of element extracted features will be concerned on
 * @param <C> the type of element that could be detected by this Processor
 */
public abstract class BaseIeFeatureExtractionProcessor<S extends Element, F extends Element, C extends Chunk> implements AutoMLProcessor {

    /**
     * The default per-extractor time limit. The executor treats it as seconds.
     */
    public static final int FEATURE_EXTRACTOR_TIME_LIMIT_DEFAULT = 60;

    protected Class<S> searchTClass;
    protected Class<F> focusTClass;
    protected Class<C> scoredAnnotationClass;
    protected AutoMLFeatureExtractionExecutor featureExtractionExecutor;
    protected DefaultCacheBuilder indexBuilder = new DefaultCacheBuilder();
    protected AutoMLChunking<String, F, C> chunking;
    private List<FeatureExtractor<?>> featureExtractors;
    private Class<? extends AutoMLChunking> chunkingClass;
    private int feTimeLimit;
    private int numOfTimeoutsToBan;
    private boolean logFePerformanceStatistics;
    private boolean interruptOnTimeout;

    /**
     * The constructor only copies settings. The executor and the chunking stay null until
     * initialize is called.
     */
    public <T extends BaseIeFeatureExtractionProcessor<S, F, C>, B extends Builder<S, F, C, T, B>> BaseIeFeatureExtractionProcessor(Builder<S, F, C, T, B> builder) {
        this.searchTClass = builder.searchClass;
        this.focusTClass = builder.focusClass;
        this.scoredAnnotationClass = builder.scoredClass;
        this.feTimeLimit = builder.feTimeLimit;
        this.numOfTimeoutsToBan = builder.numOfTimeoutsToBan;
        this.logFePerformanceStatistics = builder.logFePerformanceStatistics;
        this.featureExtractors = builder.featureExtractors;
        this.chunkingClass = builder.chunkingClass;
        this.interruptOnTimeout = builder.interruptOnTimeout;
    }

    /**
     * The steps run in this order because the executor must exist before init configures it. Any
     * failure, including the reflective errors from createChunking, is rethrown as SdkException.
     */
    public void initialize() {
        try {
            createFeatureExtractionExecutor();
            initFeatureExtractionExecutor();
            addFeatureExtractorIndexes();
            createChunking();
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * Destroys this processor.
     */
    public abstract void destroy();


    private void createFeatureExtractionExecutor() {
        // feTimeLimit is passed with TimeUnit.SECONDS, so a value of 60 means one minute per
        // extractor. The ban, statistics and interrupt settings are taken from the builder as they
        // are.
        featureExtractionExecutor = new AutoMLSeparateTimeLimitFeatureExtractionExecutor(feTimeLimit, TimeUnit.SECONDS)
                .setNumOfTimeoutsToBan(numOfTimeoutsToBan)
                .setLogStatistics(logFePerformanceStatistics)
                .setInterruptOnTimeout(interruptOnTimeout);
    }

    private void initFeatureExtractionExecutor() {
        // The executor receives indexBuilder itself. Index data added later by
        // addFeatureExtractorIndexes goes into this same object.
        featureExtractionExecutor.init(featureExtractors, indexBuilder, focusTClass);
    }

    private void createChunking() throws InstantiationException, IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        // The chunking class must declare a constructor that takes two Class arguments, which
        // receive the focus class and the scored chunk class. Without it, NoSuchMethodException
        // ends up wrapped in SdkException.
        chunking = chunkingClass.getDeclaredConstructor(Class.class, Class.class)
                .newInstance(focusTClass, scoredAnnotationClass);
    }

    private void addFeatureExtractorIndexes() {
        featureExtractors.forEach(fe -> {
            // Each extractor's index element types are asked for by extractor class and added to
            // the index builder against the focus class.
            Set<Class<? extends Element>> indexes = LifecycleEventExecutor.getInstance().findIndexes(fe.getClass());
            indexBuilder.addIndexData(indexes, focusTClass);
        });
    }

    /**
     * B is the concrete builder's own type, so each setter returns the subclass and calls can be
     * chained before build.
     */
    public abstract static class Builder<S extends Element, F extends Element, C extends Chunk, T extends BaseIeFeatureExtractionProcessor<S, F, C>, B extends Builder<S, F, C, T, B>> {

        private Class<S> searchClass;
        private Class<F> focusClass;
        private Class<C> scoredClass;
        @SuppressWarnings({"rawtypes"})
        private List<FeatureExtractor<?>> featureExtractors = new ArrayList<>();
        @SuppressWarnings("rawtypes")
        private Class<? extends AutoMLChunking> chunkingClass = AutoMLExpandableBiesoChunking.class;
        /**
         * Unless it is overridden, each extractor gets 60 seconds, and the ban count starts at 3
         * timeouts. interruptOnTimeout defaults to false.
         */
        private int feTimeLimit = FEATURE_EXTRACTOR_TIME_LIMIT_DEFAULT;
        private int numOfTimeoutsToBan = 3;
        private boolean logFePerformanceStatistics = false;
        private boolean interruptOnTimeout;

        public Builder(Class<S> searchClass, Class<F> focusClass, Class<C> scoredClass) {
            this.searchClass = searchClass;
            this.focusClass = focusClass;
            this.scoredClass = scoredClass;
        }

        public B feTimeLimit(Integer feTimeLimit) {
            // Passing null leaves the current value, which is the default unless it was set
            // before. This lets optional configuration values be handed in directly.
            if (feTimeLimit != null) {
                this.feTimeLimit = feTimeLimit;
            }
            return self();
        }

        public B numOfTimeoutsToBan(Integer numOfTimeoutsToBan) {
            if (numOfTimeoutsToBan != null) {
                this.numOfTimeoutsToBan = numOfTimeoutsToBan;
            }
            return self();
        }

        public B logFePerformanceStatistics(boolean logFePerformanceStatistics) {
            this.logFePerformanceStatistics = logFePerformanceStatistics;
            return self();
        }

        public B featureExtractors(List<FeatureExtractor<?>> featureExtractors) {
            // The given list is stored as it is, replacing the default empty list.
            this.featureExtractors = featureExtractors;
            return self();
        }

        public B chunkingClass(Class<? extends AutoMLChunking<String, F, C>> chunkingClass) {
            this.chunkingClass = chunkingClass;
            return self();
        }

        public B interruptOnTimeout(boolean interruptOnTimeout) {
            this.interruptOnTimeout = interruptOnTimeout;
            return self();
        }

        public abstract T build();

        private B self() {
            // This cast is unchecked. It holds as long as each subclass declares itself as B.
            return (B) this;
        }

    }

}
