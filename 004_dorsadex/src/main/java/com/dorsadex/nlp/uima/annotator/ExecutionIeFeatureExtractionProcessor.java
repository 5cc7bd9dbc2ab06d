/*
 * Runs a trained tagging classifier over a document and turns its per-element scores into chunk
 * annotations. For each searched element, the shared feature executor extracts features for the
 * focus elements it covers. Those features are optionally adapted, then scored by a classifier
 * loaded from a jar, building two parallel lists of focus elements and score maps. After every
 * element is scored, a sequence processor turns the score maps into outcome tags, a chunker groups
 * them into scored chunks, and the chunks are written back to the document. An optional checker
 * classifier labels focus elements inside those chunks, and optional feature-importance statistics
 * and LIME explanations are stored as document attributes. initialize must run before process, and
 * destroy releases the executor and classifier.
 */
package com.dorsadex.nlp.uima.annotator;

import com.dorsadex.automl.explainer.LIMEExplainer;
import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.mlbridge.ml.classifier.factory.JarClassifierFactory;
import com.dorsadex.nlp.automl.checkermodel.CheckerModelResult;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.annotator.ie.sequence.Outcome;
import com.dorsadex.nlp.uima.annotator.ie.sequence.SequenceOfTagsProcessor;
import com.dorsadex.nlp.uima.annotator.util.ChunkScoreCalculator;
import com.dorsadex.nlp.uima.api.execution.ExecutionProfile;
import com.dorsadex.nlp.uima.api.writer.InstanceWithText;
import com.dorsadex.nlp.uima.api.writer.UnifiedFeature;
import com.dorsadex.nlp.uima.api.writer.UnifiedFeatureGsonFieldNamePolicy;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstance;
import com.dorsadex.nlp.uima.feature.adapter.ContinuousFeatureAdapter;
import com.dorsadex.nlp.uima.feature.executor.AutoMLFocusFeatures;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.nlp.uima.util.statistics.FeatureImportanceServiceFactory;
import com.dorsadex.vds.nlp.component.explanation.IeExplanationResult;
import com.dorsadex.vds.nlp.component.explanation.util.ExplanationUtils;
import com.dorsadex.vds.nlp.document.attribute.DocumentAttribute;
import com.dorsadex.vds.nlp.model.checker.CheckerClassifier;
import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDestroy;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.io.Closeable;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * S is the element type searched in the document, F the focus element type scored one at a time,
 * and C the chunk type produced. Builder settings become final fields, while the classifier and
 * helper objects are created only in initialize.
 */
public class ExecutionIeFeatureExtractionProcessor<S extends Element, F extends Element, C extends Chunk> extends BaseIeFeatureExtractionProcessor<S, F, C> {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Names of JVM system properties read once in the constructor, so they must be set before
     * build() is called.
     */
    private static final String PARAM_EXECUTION_PROFILE = "executionProfile";
    private static final String PARAM_OUTPUT_DIR = "outputDir";
    private static final String FEATURES_FOLDER = "features";
    /**
     * A focus element whose top-scored label is this one is treated as outside any chunk, and no
     * LIME explanation is requested for it.
     */
    private static final String OUTSIDE_LABEL = "O";

    /**
     * These stay null until initialize runs. checkerClassifier also stays null when the checker is
     * disabled or fails to load, and addCheckerResults then does nothing.
     */
    private SequenceOfTagsProcessor sequenceOfOutcomeProcessor;
    private CheckerClassifier checkerClassifier;
    private Classifier<String> classifier;
    /**
     * Null when no adapter class name was configured, in which case extracted features are scored
     * unchanged.
     */
    private ContinuousFeatureAdapter featureAdapter;

    private final String classifierJarPath;

    private final String sequenceOfOutcomeProcessorClassName;
    private final String checkerModelFolder;
    private final String featureAdapterClassName;
    private final boolean keepOnlyHighestScoredChunks;
    private final boolean needToNormalizeScore;
    private final boolean applyCheckerModel;
    private final boolean enableFeatureImportance;

    private FieldInfo fieldInfo;
    /**
     * Null unless the output directory property is set; saveFeatures writes nothing while it is
     * null.
     */
    private Path outputDir;
    private ExecutionProfile executionProfile;
    private LIMEExplainer modelExplainer;

    private ExecutionIeFeatureExtractionProcessor(Builder builder) {
        super(builder);
        this.keepOnlyHighestScoredChunks = builder.keepOnlyHighestScoredChunks;
        this.needToNormalizeScore = builder.needToNormalizeScore;
        this.sequenceOfOutcomeProcessorClassName = builder.sequenceOfOutcomeProcessorClassName;
        this.featureAdapterClassName = builder.featureAdapterClassName;
        this.checkerModelFolder = builder.checkerModelFolder;
        this.applyCheckerModel = builder.applyCheckerModel;
        this.classifierJarPath = builder.classifierJarPath;
        // Defaults to PRODUCTION; a property value that matches no constant makes valueOf throw
        // and the build fails.
        this.executionProfile = ExecutionProfile.valueOf(System.getProperty(PARAM_EXECUTION_PROFILE, ExecutionProfile.PRODUCTION.toString()));
        this.enableFeatureImportance = builder.enableFeatureImportance;
        String outputDirPath = System.getProperty(PARAM_OUTPUT_DIR);
        if (outputDirPath != null) {
            // For example, an outputDir property of /tmp/run gives /tmp/run/features.
            outputDir = Paths.get(outputDirPath).resolve(FEATURES_FOLDER);
        }
        this.fieldInfo = builder.fieldInfo;
    }

    @Override
    @OnInit
    public void initialize() {
        try {
            super.initialize();

            loadClassifier();

            createModelExplainer();

            createCheckerClassifier();
            createSequenceOfOutcomeProcessor();
            createFeatureAdapter();

            createFeatureImportanceService(classifierJarPath, fieldInfo.getCode());
        } catch (Exception e) {
            // Reflection failures from the configured class names and classifier load errors all
            // surface as SdkException.
            throw new SdkException(e);
        }
    }

    /**
     * The document must be an AutoMLDocument; otherwise the cast fails and is rethrown as
     * SdkException. Extraction runs read-only with gold elements hidden, on a cache built from the
     * index builder's indexes, between the executor's startDocument and endDocument calls.
     */
    @Override
    public void process(Document doc) {
        try {
            AutoMLDocument document = (AutoMLDocument) doc;
            document.setMode(new DocumentMode().readOnly(true).showGoldElements(false));
            document.initializeCache(indexBuilder.getIndexes());
            featureExtractionExecutor.startDocument(document, focusTClass);
            classifyDocument(document);
            featureExtractionExecutor.endDocument(document);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    @Override
    @OnDestroy
    public void destroy() {
        // The executor is released first; a failure closing the classifier is only logged, so
        // destroy does not throw for it.
        featureExtractionExecutor.destroy();
        if (classifier instanceof Closeable) {
            try {
                ((Closeable) classifier).close();
            } catch (IOException e) {
                logger.warn("Failed to close classifier.", e);
            }
        }
    }

    /**
     * Each extraction callback appends exactly one focus element and one score map, so both lists
     * stay index-aligned in document order. addChunks depends on that pairing.
     */
    private void classifyDocument(AutoMLDocument document) {
        final List<S> searchedElements = new ArrayList<>(document.findAll(searchTClass));

        List<F> focusElements = new ArrayList<>();
        List<IeExplanationResult> modelPredictExplanation = new ArrayList<>();
        List<Map<String, Double>> scoreMaps = new ArrayList<>();

        for (S searchedElement : searchedElements) {
            // Only focus elements covered by the current searched element are scored in this pass.
            List<F> elements = document.findCovered(focusTClass, searchedElement);
            featureExtractionExecutor.extractFeatures(document, elements, extractedFeatures -> {
                List<Feature> adaptedFeatures = getAdaptedFeatures(extractedFeatures);
                // In the DEBUG profile, adapted features are dumped to disk before scoring, so the
                // saved file mirrors what the classifier sees.
                if (ExecutionProfile.DEBUG.equals(executionProfile)) {
                    saveFeatures(document, adaptedFeatures, extractedFeatures.getFocusElement());

                }
                try {
                    // Each label's raw score goes through normalizeScore. With normalization on,
                    // {B: 0.0, O: 2.0} becomes {B: 0.5, O: about 0.881}.
                    Map<String, Double> scores = classifier.score(adaptedFeatures).entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> normalizeScore(e.getValue())));
                    scoreMaps.add(scores);

                    // Statistics are recorded per focus element for this document; the focus
                    // element is cast to Token, so with feature importance enabled the focus type
                    // must be Token.
                    if (enableFeatureImportance) {
                        FeatureImportanceServiceFactory.getInstance()
                                .getIeLiblinearFeatureImportanceService(fieldInfo.getCode())
                                .addStatisticsToFeatures(extractedFeatures.getExtractorFeatures(),
                                        (Token) extractedFeatures.getFocusElement(), scores, document.getId());

                        // Explanations are requested only for elements predicted as part of a
                        // chunk. The explainer may return nothing, in which case no entry is
                        // added.
                        if (!isOutsideLabelTop(scores)) {
                            modelExplainer.explainIeModelPrediction(document,
                                    adaptedFeatures,
                                    extractedFeatures.getFocusElement())
                                    .ifPresent(modelPredictExplanation::add);
                        }
                    }
                } catch (Exception e) {
                    throw new SdkException(e);
                }
                focusElements.add(extractedFeatures.getFocusElement());
            });
        }
        // The document is writable only while chunks and attributes are added, then it returns to
        // read-only.
        document.setMode(new DocumentMode().readOnly(false).showGoldElements(false));
        addChunks(document, focusElements, scoreMaps);
        if (enableFeatureImportance) {
            addLimeExplanation(document, modelPredictExplanation, fieldInfo.getCode());
            addFeatureImportance(document, fieldInfo.getCode());
        }
        document.setMode(new DocumentMode().readOnly(true).showGoldElements(false));
    }

    /**
     * Returns true when the highest-scored label is O. For example, {O: 0.7, B: 0.2} gives true.
     * An empty map logs a warning and returns false, so an explanation would still be attempted.
     */
    private static boolean isOutsideLabelTop(Map<String, Double> scores) {
        Optional<Map.Entry<String, Double>> top = scores.entrySet().stream().max(Comparator.comparingDouble(Map.Entry::getValue));
        if (top.isPresent()) {
            return top.get().getKey().equals(OUTSIDE_LABEL);
        }
        logger.warn("Label '{}' is not presented in scores", OUTSIDE_LABEL);
        return false;
    }

    /**
     * Without an adapter the executor's feature list is returned as is; with one, each feature is
     * converted into a new list of the same length and order.
     */
    private List<Feature> getAdaptedFeatures(AutoMLFocusFeatures extractedFeatures) {
        List<Feature> adaptedFeatures = extractedFeatures.getAllFeatures();
        if (featureAdapter != null) {
            adaptedFeatures = extractedFeatures.getAllFeatures().stream()
                    .map(feature -> featureAdapter.convert(feature))
                    .collect(Collectors.toList());
        }
        return adaptedFeatures;
    }

    /**
     * Appends one JSON line per focus element, holding its text, its offsets and its adapted
     * features. The file is outputDir/fieldCode/docId.fe, or outputDir/docId.fe when there is no
     * field info.
     */
    private void saveFeatures(AutoMLDocument document, List<Feature> adaptedFeatures, Element focusElement) {
        if (outputDir != null) {
            try {
                List<UnifiedFeature> unifiedFeatures = adaptedFeatures.stream().map(UnifiedFeature::new).collect(Collectors.toList());
                InstanceWithText instanceWithText = new InstanceWithText(focusElement.getText(), focusElement.getBegin(), focusElement.getEnd());
                UnifiedInstance instance = new UnifiedInstance(instanceWithText, unifiedFeatures);
                Path path;
                if (fieldInfo != null) {
                    path = outputDir.resolve(fieldInfo.getCode()).resolve(document.getId() + ".fe");
                } else {
                    path = outputDir.resolve(document.getId() + ".fe");
                }
                // Append mode lets successive focus elements, and repeated runs on the same
                // document id, accumulate in one file.
                FileUtils.writeStringToFile(path.toFile(),
                        UnifiedFeatureGsonFieldNamePolicy.GSON.toJson(instance) + System.lineSeparator(),
                        StandardCharsets.UTF_8,
                        true);
            } catch (IOException e) {
                // Write failures are logged and skipped so that classification continues.
                logger.warn("Error saving features to {}", outputDir, e);
            }
        }
    }

    /**
     * Stores the collected explanations as one JSON attribute keyed by model name. An empty list
     * still produces an attribute holding an empty JSON array.
     */
    private static void addLimeExplanation(Document document, List<IeExplanationResult> modelPredictExplanation, String modelName) {
        String attributeName = ExplanationUtils.getIeAttributeName("lime-explanation", modelName);
        document.add(DocumentAttribute.descriptor().setName(attributeName).setValue(GsonUtils.GSON.toJson(modelPredictExplanation)));
    }

    /**
     * Statistics gathered during scoring are taken and removed from the shared service, so they
     * are attached to this document only once.
     */
    private static void addFeatureImportance(AutoMLDocument document, String modelName) {
        List<?> featureStatistics = FeatureImportanceServiceFactory.getInstance()
                .getIeLiblinearFeatureImportanceService(modelName).getAndRemoveFeaturesStatisticsFromService(document);
        document.add(DocumentAttribute.descriptor()
                .setName(ExplanationUtils.getIeAttributeName("liblinear-feature-importance", modelName))
                .setValue(GsonUtils.GSON.toJson(featureStatistics)));
    }

    /**
     * scoreMaps must be in the same order as focusElements, because the outcomes derived from them
     * are matched positionally to those elements when chunks are built and scored.
     */
    private void addChunks(Document document, List<F> focusElements, List<Map<String, Double>> scoreMaps) {
        List<Outcome> outcomes = sequenceOfOutcomeProcessor.process(scoreMaps);
        List<C> chunks = createChunks(document, focusElements, outcomes);
        List<C> scoredChunks = new ChunkScoreCalculator<>(chunks, focusElements, outcomes).calculateChunksScore();
        // On by default in the builder, so normally at most one chunk per document is added.
        if (keepOnlyHighestScoredChunks) {
            scoredChunks = keepTopChunk(scoredChunks);
        }
        // Each scored chunk is added as a new Chunk annotation whose data value is the document
        // text between its begin and end offsets.
        scoredChunks.forEach(cp -> document.add(Chunk
                .descriptor()
                .setBegin(cp.getBegin())
                .setEnd(cp.getEnd())
                .setChunkType(cp.getChunkType())
                .setScore(cp.getScore())
                .setDataValue(cp.getDocument().getText().substring(cp.getBegin(), cp.getEnd()))));

        // The checker runs last because it reads the just-added chunks back from the document.
        addCheckerResults(document);
    }

    private List<C> createChunks(Document document, List<F> focusElements, List<Outcome> outcomes) {
        List<String> stringOutcomes = getOutcomeNames(outcomes);
        return chunking.createChunks(document, focusElements, stringOutcomes);
    }

    private static List<String> getOutcomeNames(List<Outcome> outcomes) {
        return outcomes.stream().map(Outcome::getName).collect(Collectors.toList());
    }

    /**
     * Sorts chunks by score in descending order and keeps the first. Scores 0.4, 0.9 and 0.7 keep
     * only the 0.9 chunk; an empty list stays empty.
     */
    private static <C extends Chunk> List<C> keepTopChunk(List<C> scoredChunks) {
        return scoredChunks
                .stream()
                .sorted(Comparator.comparing(Chunk::getScore).reversed())
                .limit(1).collect(Collectors.toList());
    }

    private void createSequenceOfOutcomeProcessor() throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
        // The configured class needs a public no-argument constructor and must be a
        // SequenceOfTagsProcessor, or initialize fails.
        this.sequenceOfOutcomeProcessor = (SequenceOfTagsProcessor) Class.forName(sequenceOfOutcomeProcessorClassName).getConstructor().newInstance();
    }

    private void createCheckerClassifier() {
        if (applyCheckerModel) {
            try {
                this.checkerClassifier = new CheckerClassifier(checkerModelFolder);
            } catch (Exception e) {
                // A load failure is deliberately non-fatal: the processor runs without checker
                // results.
                logger.warn("Cannot initialize Checker Classifier instance.", e);
            }
        }
    }

    private void createFeatureAdapter() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        if (featureAdapterClassName != null) {
            // Same reflective rules as the sequence processor: a public no-argument constructor
            // and a ContinuousFeatureAdapter type.
            this.featureAdapter = (ContinuousFeatureAdapter) Class.forName(featureAdapterClassName).getConstructor().newInstance();
        }
    }

    private void createFeatureImportanceService(String classifierJarPath, String modelName) {
        if (enableFeatureImportance) {
            // Registers, or reuses, the statistics service for this model code, which
            // classifyDocument and addFeatureImportance later look up by the same code.
            FeatureImportanceServiceFactory.getInstance()
                    .createOrReturnIeLiblinearFeatureImportanceService(modelName, classifierJarPath);
        }
    }

    private void addCheckerResults(Document document) {
        if (checkerClassifier == null) {
            return;
        }
        // Every chunk is assumed to share the first chunk's type, which names every checker
        // result. The focus elements covered by all chunks are re-extracted and re-scored
        // together.
        Collection<C> scoredChunks = document.findAll(scoredAnnotationClass);
        if (!scoredChunks.isEmpty()) {
            String chunkType = scoredChunks.iterator().next().getChunkType();
            List<F> checkerCoveredFocusElements = scoredChunks.stream()
                    .map(scoredChunk -> document.findCovered(focusTClass, scoredChunk))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            featureExtractionExecutor.extractFeatures(document, checkerCoveredFocusElements, extractedFeatures -> {
                try {
                    // Unlike classifyDocument, this path keeps the raw classifier scores without
                    // normalizeScore.
                    List<Feature> adaptedFeatures = getAdaptedFeatures(extractedFeatures);
                    Map<String, Double> scores = classifier.score(adaptedFeatures);
                    // The checker decides from the raw scores and adapted features. An empty
                    // result leaves the element without a CheckerModelResult.
                    checkerClassifier.classify(scores, adaptedFeatures)
                            .ifPresent(checkerLabel -> {
                                        Element element = extractedFeatures.getFocusElement();
                                        document.add(CheckerModelResult
                                                .descriptor()
                                                .setBegin(element.getBegin())
                                                .setEnd(element.getEnd())
                                                .setName(chunkType)
                                                .setValue(toCheckerLabel(checkerLabel))
                                        );
                                    }
                            );
                } catch (Exception e) {
                    throw new SdkException(e);
                }
            });
        }
    }

    /**
     * Only the checker's designated correct value maps to "correct"; every other value, including
     * null, maps to "incorrect".
     */
    private static String toCheckerLabel(Integer classifierValue) {
        if (CheckerClassifier.CORRECT_OUTCOME_INTEGER_VALUE.equals(classifierValue)) {
            return "correct";
        }
        return "incorrect";
    }

    private void loadClassifier() {
        JarClassifierFactory jarClassifierFactory = new JarClassifierFactory();
        jarClassifierFactory.setClassifierJarPath(classifierJarPath);
        try {
            // A missing or unreadable jar surfaces as SdkException from initialize.
            this.classifier = jarClassifierFactory.createClassifier();
        } catch (IOException e) {
            throw new SdkException(e);
        }
    }

    private void createModelExplainer() {
        if (enableFeatureImportance) {
            // The explainer gets the jar's parent directory and this normalization, so its scores
            // are on the same scale as the ones classifyDocument produces.
            modelExplainer = new LIMEExplainer(classifier, Paths.get(classifierJarPath).getParent(), this::normalizeScore);
        }
    }

    // Logistic (sigmoid) mapping of the raw score when normalization is enabled
    private double normalizeScore(double score) {
        // A raw score of -2 maps to 1/(1+e^2), about 0.119, and every output lies strictly between
        // 0 and 1. When normalization is off, the raw score passes through unchanged.
        if (needToNormalizeScore) {
            return 1. / (1. + Math.exp(-score));
        } else {
            return score;
        }
    }

    /**
     * Defaults: keep only the top chunk, no normalization, checker and feature importance off, and
     * the BIESO sequence processor.
     */
    public static class Builder<S extends Element, F extends Element, C extends Chunk> extends BaseIeFeatureExtractionProcessor.Builder<S, F, C, ExecutionIeFeatureExtractionProcessor<S, F, C>, Builder<S, F, C>> {

        private boolean keepOnlyHighestScoredChunks = true;
        private boolean needToNormalizeScore = false;
        private boolean enableFeatureImportance;
        private String sequenceOfOutcomeProcessorClassName = "com.dorsadex.nlp.uima.annotator.ie.sequence.SequenceOfBIESOTagsProcessor";
        private String checkerModelFolder;
        private boolean applyCheckerModel = false;
        private String classifierJarPath;
        private FieldInfo fieldInfo;
        private String featureAdapterClassName;

        public Builder(Class<S> searchTClass, Class<F> focusTClass, Class<C> annotationClass) {
            super(searchTClass, focusTClass, annotationClass);
        }

        public Builder<S, F, C> keepOnlyHighestScoredChunks(boolean keepOnlyHighestScoredChunks) {
            this.keepOnlyHighestScoredChunks = keepOnlyHighestScoredChunks;
            return this;
        }

        public Builder<S, F, C> needToNormalizeScore(boolean needToNormalizeScore) {
            this.needToNormalizeScore = needToNormalizeScore;
            return this;
        }

        public Builder<S, F, C> sequenceOfOutcomeProcessorClassName(String sequenceOfOutcomeProcessorClassName) {
            // A null argument is ignored, so the default processor class name remains.
            if (sequenceOfOutcomeProcessorClassName != null) {
                this.sequenceOfOutcomeProcessorClassName = sequenceOfOutcomeProcessorClassName;
            }
            return this;
        }

        public Builder<S, F, C> checkerModelFolder(String checkerModelFolder) {
            this.checkerModelFolder = checkerModelFolder;
            return this;
        }

        public Builder<S, F, C> applyCheckerModel(boolean applyCheckerModel) {
            this.applyCheckerModel = applyCheckerModel;
            return this;
        }

        public Builder<S, F, C> classifierJarPath(String classifierJarPath) {
            this.classifierJarPath = classifierJarPath;
            return this;
        }

        public Builder<S, F, C> fieldInfo(FieldInfo fieldInfo) {
            this.fieldInfo = fieldInfo;
            return this;
        }

        /**
         * Takes a class name, not an instance; it is instantiated reflectively in initialize.
         */
        public Builder<S, F, C> featureAdapter(String featureAdapterClassName) {
            this.featureAdapterClassName = featureAdapterClassName;
            return this;
        }

        public Builder<S, F, C> enableFeatureImportance(boolean enableFeatureImportance) {
            this.enableFeatureImportance = enableFeatureImportance;
            return this;
        }

        @Override
        public ExecutionIeFeatureExtractionProcessor<S, F, C> build() {
            // The constructor reads the execution profile and output directory properties at this
            // point, so they must already be set.
            return new ExecutionIeFeatureExtractionProcessor<>(this);
        }
    }
}
