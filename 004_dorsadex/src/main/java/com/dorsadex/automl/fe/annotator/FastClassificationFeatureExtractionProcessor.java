/*
 * Runs a configured set of feature extractors over one classification document at a time and
 * writes each non-zero feature to a per-document CSV file, together with the document's gold
 * label. The extractors must be set up first: initialize reads extractor ids from the config
 * folder, resolves them in the component register, runs their init lifecycle and wraps them in a
 * time-limited executor. process then builds the document indexes and runs the document-start
 * hooks, extracts the features, writes the CSV, and finally reports completion and clears the
 * document cache. Two maps are filled during extraction and read during writing, so that each
 * output row carries the id of the extractor that produced it.
 */
package com.dorsadex.automl.fe.annotator;

import com.google.common.collect.Iterables;
import com.dorsadex.automl.fe.util.FeatureExtractorHashUtils;
import com.dorsadex.automl.register.ComponentRegister;
import com.dorsadex.automl.register.ComponentRegisterUtils;
import com.dorsadex.automl.search.heuristic.util.HeuristicUtils;
import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.nlp.uima.api.writer.FeatureFileUtils;
import com.dorsadex.nlp.uima.feature.executor.AutoMLFocusFeatures;
import com.dorsadex.nlp.uima.util.timeout.TimeLimitComponentExecutor;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.nlp.uima.model.cache.DefaultCacheBuilder;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastClassificationFeatureExtractionProcessor implements AutoMLProcessor {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private String languageModelFolder;
    private String feConfigFolder;
    private String feRegistryFolder;
    private String feResultFolder;

    private String executionName;

    private boolean compressFeatures;

    private int feTimeLimit;
    private int numOfTimeoutsToBan;
    private boolean interruptOnTimeout;
    
    private ComponentRegister componentRegister;
    /**
     * Maps each extractor instance to the id it was registered under, and supplies the first CSV
     * column. initExtractors replaces it with an identity-keyed map.
     */
    private Map<FeatureExtractor, String> extractorsMap = new HashMap<>();
    /**
     * Maps a feature name to the extractor that last emitted a non-zero feature with that name. It
     * is never cleared, so entries carry over from earlier documents.
     */
    private Map<String, FeatureExtractor> featuresToExtractorsMap = new HashMap<>();

    /**
     * Stays null until initialize runs, so process fails if it is called before initialize.
     */
    private TimeLimitComponentExecutor<FeatureExtractor> componentExecutor;

    /**
     * Collects Content index data. It is passed to executeInit and then extended for each document
     * in startDocument.
     */
    protected DefaultCacheBuilder indexBuilder = new DefaultCacheBuilder();
    
    /**
     * Holds the same instances as the extractorsMap keys and is handed to the executor. It stays
     * empty when no extractor ids are configured.
     */
    private final List<FeatureExtractor> extractors = new ArrayList<>();

    private final LifecycleEventExecutor lifecycleExecutor =
            LifecycleEventExecutor.getInstance();

    /**
     * Copies the builder settings without validation, so a missing folder only surfaces in
     * initialize.
     */
    private FastClassificationFeatureExtractionProcessor(Builder builder) {
        this.languageModelFolder = builder.languageModelFolder;
        this.feConfigFolder = builder.feConfigFolder;
        this.feRegistryFolder = builder.feRegistryFolder;
        this.feResultFolder = builder.feResultFolder;

        this.executionName = builder.executionName;

        this.compressFeatures = builder.compressFeatures;

        this.feTimeLimit = builder.feTimeLimit;
        this.numOfTimeoutsToBan = builder.numOfTimeoutsToBan;
        this.interruptOnTimeout = builder.interruptOnTimeout;
    }

    /**
     * The extractors must be loaded before the executor is built, because the builder receives the
     * extractors list itself.
     */
    @OnInit
    public void initialize() {
        initExtractors();

        File feResultDir = new File(feResultFolder);
        if (!feResultDir.exists()) feResultDir.mkdirs();

        // Uses feTimeLimit seconds as the check period; with the builder defaults that is 60
        // seconds and a ban after 3 timeouts.
        componentExecutor = new TimeLimitComponentExecutor.Builder<>(extractors)
                .checkPeriod(feTimeLimit, TimeUnit.SECONDS)
                .numOfTimeoutsToBan(numOfTimeoutsToBan)
                .interruptOnTimeout(interruptOnTimeout)
                .build();
    }

    @Override
    public void process(Document document) {
        // A document that is not an AutoMLDocument fails here with ClassCastException. The mode
        // enables showing gold elements, which writeResults reads for the label column.
        AutoMLDocument autoMLDocument = (AutoMLDocument) document;
        autoMLDocument.setMode(new DocumentMode().readOnly(true).showGoldElements(true));
        // The order is required: the caches and start hooks must be ready before extraction, and
        // cleanup must follow writing.
        startDocument(autoMLDocument);
        writeResults(autoMLDocument);
        finishDocument(autoMLDocument);
    }

    private void initExtractors() {
        // Every extractor's init receives the language model folder under the key
        // languageModelFolder.
        Map<String, Object> sharedConfigs = Collections.singletonMap("languageModelFolder", languageModelFolder);
        this.componentRegister = new ComponentRegister(Paths.get(feRegistryFolder));

        this.extractorsMap = buildExtractorsMap();

        LifecycleEventExecutor
                .getInstance()
                .executeInit(
                        new ArrayList<>(extractorsMap.keySet()),
                        new HashMap<>(sharedConfigs),
                        indexBuilder,
                        Content.class);

        if (this.extractorsMap.values().isEmpty()) {
            logger.warn("Feature extraction without configured extractorsMap");
        } else {
            extractors.addAll(extractorsMap.keySet());
        }
    }

    private void writeResults(AutoMLDocument document) {
        String documentId = document.getId();
        String documentName = FilenameUtils.getBaseName(documentId);
        // For example, an id of docs/a.txt yields base name a and the file a.csv inside
        // feResultFolder.
        Path results = Paths.get(feResultFolder).resolve(documentName + ".csv");
        // Only the first GoldLabel is used. A document without one throws NoSuchElementException
        // before any file is opened.
        String realLabel = document.findAll(GoldLabel.class).iterator().next().getName();

        AutoMLFocusFeatures focusFeatures = extractFeatures(document);

        // Each record has the columns given by BINARY_CLASS_HEADERS, filled with the extractor id,
        // the hashed feature name, the value and the label.
        try (CSVPrinter printer = new CSVPrinter(
                FeatureFileUtils.createWriter(results, compressFeatures),
                CSVFormat.RFC4180.withHeader(Iterables.toArray(HeuristicUtils.BINARY_CLASS_HEADERS, String.class)))) {
            focusFeatures.getAllFeatures().forEach(feature -> this.printFeatureRecord(feature, realLabel, printer));
        } catch (IOException e) {
            throw new SdkException("Error while writing feature extractor results to files");
        }
    }

    private Map<FeatureExtractor, String> buildExtractorsMap() {
        // Ids come from extractor-ids.txt in the config folder, and each one is looked up in the
        // register.
        Collection<String> ids = ComponentRegisterUtils.readComponentIds(Paths.get(feConfigFolder).resolve("extractor-ids.txt"));
        // Keys are compared by identity, so two distinct extractor instances stay separate even if
        // they are equal.
        Map<FeatureExtractor, String> extractors = new IdentityHashMap<>();
        for (String extractorId : ids) {
            Optional<FeatureExtractor> extractor = componentRegister.find(extractorId);
            if (extractor.isPresent()) {
                extractors.put(extractor.get(), extractorId);
            } else {
                // A single unknown id aborts the whole initialization.
                throw new SdkException(String.format("Feature extractor with id %s is not present in Component register", extractorId));
            }
        }
        return extractors;
    }

    private AutoMLFocusFeatures extractFeatures(AutoMLDocument document) {
        // Only the first Content element is used as the focus. A document without one throws
        // NoSuchElementException.
        Element element = document.findAll(Content.class).iterator().next();
        AutoMLFocusFeatures allFeatures = new AutoMLFocusFeatures(element);
        componentExecutor.execute(controller -> {
            // Called before polling so that this pass starts from the controller's initial
            // position rather than from where startDocument's pass left it.
            controller.startOver();
            for (Optional<FeatureExtractor> optional = controller.poll(); optional.isPresent(); optional = controller.poll()) {
                FeatureExtractor extractor = optional.get();
                try {
                    Collection<Feature> features = extractor.extract(document, element);
                    // zero-valued features are not written to the results
                    List<Feature> nonZeroFeatures = features.stream().filter(f -> f.getValue() != 0d).collect(Collectors.toList());
                    // The extractor is marked completed before its features are recorded. An
                    // exception thrown later in the try block still leads to onError.
                    controller.onCompleted(extractor);
                    nonZeroFeatures.forEach(feature -> featuresToExtractorsMap.put(feature.getName(), extractor));
                    allFeatures.add(extractor, nonZeroFeatures);
                } catch (Exception e) {
                    // A failing extractor contributes no features for this document, and the
                    // exception is not logged here.
                    controller.onError(extractor);
                }
            }
        });
        return allFeatures;
    }

    private void printFeatureRecord(Feature feature, String realLabel, CSVPrinter printer) {
        try {
            // The extractor is resolved by feature name and then mapped to its registered id. A
            // name with no mapping yields a null id column.
            FeatureExtractor feExtractor = featuresToExtractorsMap.get(feature.getName());
            printer.printRecord(
                    extractorsMap.get(feExtractor),
                    FeatureExtractorHashUtils.generateHash(feature.getName()),
                    feature.getValue(),
                    realLabel
            );
        } catch (IOException e) {
            throw new SdkException("Error while writing feature extractor results.");
        }
    }

    private void startDocument(AutoMLDocument document) {
        // Each extractor's declared indexes are added before the cache is initialized, because
        // initializeCache reads the collected indexes.
        extractors.forEach(
                extractor -> indexBuilder.addIndexData(
                        lifecycleExecutor.findIndexes(extractor.getClass()), Content.class
                )
        );
        document.initializeCache(indexBuilder.getIndexes());
        // Runs the document-start hook of every extractor the controller hands out. A failure is
        // logged with the document id and reported to the controller.
        componentExecutor.execute(controller -> {
            for (Optional<FeatureExtractor> optional = controller.poll(); optional.isPresent(); optional = controller.poll()) {
                FeatureExtractor extractor = optional.get();
                try {
                    this.lifecycleExecutor.executeOnDocumentStart(
                            extractor, document, Content.class, Content.class);
                    controller.onCompleted(extractor);
                } catch (Exception e) {
                    logger.error("Error during on document start {} extractor {}", document.getId(), extractor, e);
                    controller.onError(extractor);
                }
            }
        });
    }

    private void finishDocument(AutoMLDocument document) {
        // Tells the executor that the document is finished, then runs the extractors' completion
        // hooks and releases the per-document cache.
        componentExecutor.onDocumentCompleted();
        this.lifecycleExecutor.executeOnDocumentComplete(extractors);
        document.cleanCache();
    }

    /**
     * Defaults: executionName is default, feTimeLimit is 60, numOfTimeoutsToBan is 3, both
     * booleans are false, and all folders are null unless set.
     */
    public static class Builder {
        private String languageModelFolder;
        private String feConfigFolder;
        private String feRegistryFolder;
        private String feResultFolder;

        private String executionName = "default";

        private boolean compressFeatures;

        private int feTimeLimit = 60;
        private int numOfTimeoutsToBan = 3;
        private boolean interruptOnTimeout;

        public Builder languageModelFolder(String languageModelFolder) {
            this.languageModelFolder = languageModelFolder;
            return this;
        }

        public Builder feConfigFolder(String feConfigFolder) {
            this.feConfigFolder = feConfigFolder;
            return this;
        }

        public Builder feRegistryFolder(String feRegistryFolder) {
            this.feRegistryFolder = feRegistryFolder;
            return this;
        }

        public Builder feResultFolder(String feResultFolder) {
            this.feResultFolder = feResultFolder;
            return this;
        }

        public Builder executionName(String executionName) {
            this.executionName = executionName;
            return this;
        }

        public Builder compressFeatures(boolean compressFeatures) {
            this.compressFeatures = compressFeatures;
            return this;
        }

        public Builder feTimeLimit(Integer feTimeLimit) {
            // A null argument keeps the current value; for example, feTimeLimit(null) leaves 60.
            if (feTimeLimit != null) this.feTimeLimit = feTimeLimit;
            return this;
        }

        public Builder numOfTimeoutsToBan(Integer numOfTimeoutsToBan) {
            // A null argument keeps the current value, 3 unless it was set earlier.
            if (numOfTimeoutsToBan != null) this.numOfTimeoutsToBan = numOfTimeoutsToBan;
            return this;
        }

        public Builder interruptOnTimeout(boolean interruptOnTimeout) {
            this.interruptOnTimeout = interruptOnTimeout;
            return this;
        }

        /**
         * Building does no I/O. Folders are created and extractors loaded only when initialize
         * runs.
         */
        public FastClassificationFeatureExtractionProcessor build() {
            return new FastClassificationFeatureExtractionProcessor(this);
        }
    }
}
