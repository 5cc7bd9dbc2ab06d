/*
 * Writes training data: for each document it runs feature extraction and has a feature instance
 * creator send the results to a DataWriter. A Builder collects the configuration, and the
 * constructor copies it into fields. initialize must run before process. It first runs base
 * initialization, then makes the writer by reflection, reads the optional set of filtered feature
 * hashes, parses the NER candidate JSON, and builds the creator from all of these. process puts
 * each document into read-only mode with gold elements hidden, then runs creation between
 * startDocument and endDocument on the extraction executor. destroy shuts down the executor and
 * then the creator.
 */
package com.dorsadex.nlp.uima.annotator;

import com.dorsadex.automl.fe.util.FeatureExtractorHashUtils;
import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.mlbridge.ml.DataWriter;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.annotator.instance.AutoMLDefaultFeatureInstanceCreator;
import com.dorsadex.nlp.uima.api.writer.CompressionSupportWriter;
import com.dorsadex.nlp.uima.feature.adapter.ContinuousFeatureAdapter;
import com.dorsadex.nlp.uima.mapper.AutoMlFeatureMapper;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDestroy;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.filter.ElementFilter;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrainingIeFeatureExtractionProcessor<S extends Element, F extends Element, C extends Chunk> extends BaseIeFeatureExtractionProcessor<S, F, C>
{
    /**
     * The class must declare a constructor that takes a single File; createWriter calls it with
     * the output folder.
     */
    private final Class<? extends DataWriter<String>> writerClass;
    private final String feOutputFolder;
    private final int windowSizeAroundGoldAndNer;
    private final String nerCandidatesJson;
    private final boolean removeDupValueTokens;
    private final boolean ignoreSameDocument;
    private final boolean skipPagesWithoutGolds;
    private final boolean compressFeatures;
    /**
     * A path to stored component hashes. When it is null, readFilteredFeatures gives null rather
     * than an empty set.
     */
    private final String filteredFeaturesFile;
    private final ContinuousFeatureAdapter featureAdapter;

    private DataWriter<String> writer;
    private AutoMLDefaultFeatureInstanceCreator<S, F, C> featureInstanceCreator;
    private List<ElementFilter<S, F>> elementFilters;
    private AutoMlFeatureMapper autoMlFeatureMapper;
    private Map<FeatureExtractor<?>, String> featureExtractorHashMapping;

    /**
     * Copies only references, so the list and maps given to the builder are the same objects this
     * processor uses.
     */
    public TrainingIeFeatureExtractionProcessor(Builder<S, F, C> builder) {
        super(builder);
        writerClass = builder.writerClass;
        elementFilters = builder.elementFilters;
        windowSizeAroundGoldAndNer = builder.windowSizeAroundGoldAndNer;
        nerCandidatesJson = builder.nerCandidatesJson;
        removeDupValueTokens = builder.removeDupValueTokens;
        ignoreSameDocument = builder.ignoreSameDocument;
        skipPagesWithoutGolds = builder.skipPagesWithoutGolds;
        compressFeatures = builder.compressFeatures;
        filteredFeaturesFile = builder.filteredFeaturesFile;
        feOutputFolder = builder.feOutputFolder;
        autoMlFeatureMapper = builder.autoMlFeatureMapper;
        featureExtractorHashMapping = builder.featureExtractorHashMapping;
        featureAdapter = builder.featureAdapter;
    }

    @Override
    @OnInit
    public void initialize() {
        try
        {
            // Base initialization runs before anything else. Any failure in this block, including
            // reflection errors from createWriter, reaches the caller as an SdkException.
            super.initialize();
            // The writer must exist before the creator is built, because the builder below takes
            // the writer through dataWriter(writer).
            createWriter();
            final Set<Long> filteredFeatures = readFilteredFeatures();
            // With the builder default "[]", this gives an empty list of candidates.
            final List<String> nerCandidates = GsonUtils.GSON.fromJson(nerCandidatesJson, GsonUtils.TYPE_LIST_STRING);

            // Every setting reaches process only through this creator; process itself just calls
            // create on it.
            this.featureInstanceCreator =
                    new AutoMLDefaultFeatureInstanceCreator.Builder<>(searchTClass, focusTClass, scoredAnnotationClass)
                            .dataWriter(writer)
                            .chunking(chunking)
                            .nerCandidates(nerCandidates)
                            .skipPagesWithoutGolds(skipPagesWithoutGolds)
                            .ignoreSameDocument(ignoreSameDocument)
                            .windowSizeAroundGoldAndNer(windowSizeAroundGoldAndNer)
                            .removeDupValueTokens(removeDupValueTokens)
                            .extractorExecutor(featureExtractionExecutor)
                            .filteredFeatures(filteredFeatures)
                            .elementFilters(elementFilters)
                            .autoMlFeatureMapper(autoMlFeatureMapper)
                            .featureExtractorHashMapping(featureExtractorHashMapping)
                            .featureAdapter(featureAdapter)
                            .build();
        }
        catch (Exception e)
        {
            throw new SdkException(e);
        }
    }

    @Override
    public void process(Document document)
    {
        try
        {
            // A document that is not an AutoMLDocument fails here with a ClassCastException,
            // wrapped below as an SdkException.
            AutoMLDocument autoMLDocument = (AutoMLDocument) document;
            // Gold elements are hidden and the document is made read-only before extraction, so
            // the creator works on that restricted view.
            autoMLDocument.setMode(new DocumentMode().readOnly(true).showGoldElements(false));
            // The cache is filled from the index builder's indexes before startDocument, so
            // extraction starts on a ready cache.
            autoMLDocument.initializeCache(indexBuilder.getIndexes());
            featureExtractionExecutor.startDocument(autoMLDocument, focusTClass);
            createFeatureInstances(autoMLDocument);

            // endDocument follows creation. If creation throws, control jumps to the catch block
            // and endDocument is not reached.
            featureExtractionExecutor.endDocument(autoMLDocument);
        }
        catch (Exception e)
        {
            throw new SdkException(e);
        }
    }

    @OnDestroy
    @Override
    public void destroy() {
        // The executor is destroyed first, then the creator; both are used together during
        // process.
        featureExtractionExecutor.destroy();
        featureInstanceCreator.destroy();
    }

    private void createWriter()
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException
    {
        // The folder string becomes the File argument. A missing or inaccessible File constructor
        // raises one of the reflection exceptions this method declares.
        writer = writerClass.getDeclaredConstructor(File.class).newInstance(Paths.get(feOutputFolder).toFile());
        // The compressFeatures flag takes effect only for writers that implement
        // CompressionSupportWriter; any other writer never sees it.
        if (writer instanceof CompressionSupportWriter)
        {
            ((CompressionSupportWriter) writer).setCompression(compressFeatures);
        }
    }

    private Set<Long> readFilteredFeatures()
    {
        // Duplicate hashes in the file collapse into one entry, because they are copied into a
        // HashSet.
        return filteredFeaturesFile != null ? new HashSet<>(FeatureExtractorHashUtils.readComponentHashes(Paths.get(filteredFeaturesFile))) : null;
    }

    private void createFeatureInstances(AutoMLDocument doc)
    {
        featureInstanceCreator.create(doc);
    }

    public static class Builder<S extends Element, F extends Element, C extends Chunk> extends BaseIeFeatureExtractionProcessor.Builder<S, F, C, TrainingIeFeatureExtractionProcessor<S, F, C>, Builder<S, F, C>>
    {
        /**
         * These defaults hold unless a setter is called: a window of -1, an empty JSON list of
         * candidates, and all flags false.
         */
        private int windowSizeAroundGoldAndNer = -1;
        private String nerCandidatesJson = "[]";
        private String feOutputFolder;
        private boolean removeDupValueTokens = false;
        private boolean ignoreSameDocument = false;
        private boolean skipPagesWithoutGolds = false;
        private boolean compressFeatures = false;
        private String filteredFeaturesFile;
        private Class<? extends DataWriter<String>> writerClass;
        private List<ElementFilter<S, F>> elementFilters;
        private AutoMlFeatureMapper autoMlFeatureMapper;
        private Map<FeatureExtractor<?>, String> featureExtractorHashMapping;
        private ContinuousFeatureAdapter featureAdapter;

        public Builder(
                final Class<S> searchTClass, final Class<F> focusTClass, Class<C> scoredAnnotationClass)
        {
            super(searchTClass, focusTClass, scoredAnnotationClass);
        }
        /**
         * Each setter stores its value and returns the same builder, so calls can be chained
         * before build.
         */
        public Builder<S, F, C> writerClass(final Class<? extends DataWriter<String>> writerClass)
        {
            this.writerClass = writerClass;
            return this;
        }

        public Builder<S, F, C> elementFilters(final List<ElementFilter<S, F>> elementFilters)
        {
            this.elementFilters = elementFilters;
            return this;
        }

        public Builder<S, F, C> windowSizeAroundGoldAndNer(final int windowSizeAroundGoldAndNer)
        {
            this.windowSizeAroundGoldAndNer = windowSizeAroundGoldAndNer;
            return this;
        }

        public Builder<S, F, C> nerCandidatesJson(final String nerCandidatesJson)
        {
            this.nerCandidatesJson = nerCandidatesJson;
            return this;
        }

        public Builder<S, F, C> removeDupValueTokens(final boolean removeDupValueTokens)
        {
            this.removeDupValueTokens = removeDupValueTokens;
            return this;
        }

        public Builder<S, F, C> ignoreSameDocument(final boolean ignoreSameDocument)
        {
            this.ignoreSameDocument = ignoreSameDocument;
            return this;
        }

        public Builder<S, F, C> skipPagesWithoutGolds(final boolean skipPagesWithoutGolds)
        {
            this.skipPagesWithoutGolds = skipPagesWithoutGolds;
            return this;
        }

        public Builder<S, F, C> compressFeatures(final boolean compressFeatures)
        {
            this.compressFeatures = compressFeatures;
            return this;
        }

        public Builder<S, F, C> filteredFeaturesFile(final String filteredFeaturesFile)
        {
            this.filteredFeaturesFile = filteredFeaturesFile;
            return this;
        }

        public Builder<S, F, C> feOutputFolder(final String feOutputFolder)
        {
            this.feOutputFolder = feOutputFolder;
            return this;
        }

        public Builder<S, F, C> autoMlFeatureMapper(final AutoMlFeatureMapper autoMlFeatureMapper)
        {
            this.autoMlFeatureMapper = autoMlFeatureMapper;
            return this;
        }

        public Builder<S, F, C> featureExtractorHashMapping(final Map<FeatureExtractor<?>, String> featureExtractorHashMapping)
        {
            this.featureExtractorHashMapping = featureExtractorHashMapping;
            return this;
        }

        public Builder<S, F, C> featureAdapter(final ContinuousFeatureAdapter featureAdapter)
        {
            this.featureAdapter = featureAdapter;
            return this;
        }

        @Override
        public TrainingIeFeatureExtractionProcessor<S, F, C> build()
        {
            // The constructor copies the fields. Changing this builder after build leaves the
            // built processor's scalar settings as they were, but the shared list and maps are
            // still the same objects.
            return new TrainingIeFeatureExtractionProcessor<>(this);
        }
    }
}
