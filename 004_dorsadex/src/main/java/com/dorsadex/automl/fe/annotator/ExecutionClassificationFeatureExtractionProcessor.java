/*
 * Classifies a document with a classifier loaded from a jar, using features from the base class's
 * extractors, and writes one whole-document label per class score. The constructor reads the
 * execution profile and output folder from system properties. initialize builds the classifier
 * and, if feature importance is on, the importance service and a LIME explainer. process makes the
 * document writable with gold elements hidden, runs start, documentProcessing and end, and then
 * puts the original mode back. In DEBUG mode, with an output folder set, the features are also
 * appended to a file per document.
 */
package com.dorsadex.automl.fe.annotator;

import com.dorsadex.automl.explainer.LIMEExplainer;
import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.mlbridge.ml.classifier.factory.JarClassifierFactory;
import com.dorsadex.nlp.uima.api.execution.ExecutionProfile;
import com.dorsadex.nlp.uima.api.writer.UnifiedFeatureGsonFieldNamePolicy;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.nlp.uima.util.statistics.ClassificationLiblinearFeatureImportanceService;
import com.dorsadex.nlp.uima.util.statistics.FeatureImportanceServiceFactory;
import com.dorsadex.vds.nlp.component.explanation.ExplanationResultsInfo;
import com.dorsadex.vds.nlp.document.attribute.DocumentAttribute;
import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDestroy;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.model.ClassificationDocument;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Label;

import java.io.Closeable;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutionClassificationFeatureExtractionProcessor
        extends BaseClassificationFeatureExtractionProcessor {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private static final String FEATURES_FOLDER = "features";
    private static final String PARAM_EXECUTION_PROFILE = "executionProfile";
    private static final String PARAM_OUTPUT_DIR = "outputDir";

    private Classifier<String> classifier;

    private final String classifierJarPath;
    private final boolean needToNormalizeScore;

    private final ExecutionProfile executionProfile;
    private Path outputDir;

    private LIMEExplainer modelExplainer;

    public ExecutionClassificationFeatureExtractionProcessor(final Builder builder) {
        super(builder);
        this.classifierJarPath = builder.classifierJarPath;
        this.needToNormalizeScore = builder.needToNormalizeScore;
        // The system property must name an ExecutionProfile constant, otherwise valueOf throws. If
        // the property is unset the profile is PRODUCTION.
        executionProfile = ExecutionProfile.valueOf(System.getProperty(
                PARAM_EXECUTION_PROFILE,
                ExecutionProfile.PRODUCTION.toString()
        ));
        final String outputDirString = System.getProperty(PARAM_OUTPUT_DIR);
        if (outputDirString != null) {
            // Features are written to a "features" subfolder; when the property is unset outputDir
            // stays null and saveFeatures writes nothing.
            this.outputDir = Paths.get(outputDirString).resolve(FEATURES_FOLDER);
        }
    }

    @Override
    @OnInit
    public void initialize() {
        // The base initialisation comes first so the extractors and executor exist. The classifier
        // must be built before the explainer, which receives it together with the jar's parent
        // folder and normalizeScore.
        super.initialize();
        createClassifier();
        createFeatureImportanceService();
        if (enableFeatureImportance) {
            this.modelExplainer = new LIMEExplainer(
                    classifier,
                    Paths.get(classifierJarPath).getParent(),
                    this::normalizeScore
            );
        }
    }

    @Override
    public void process(final Document doc) {
        try {
            final AutoMLDocument document = (AutoMLDocument) doc;
            DocumentMode documentMode = document.getMode();
            document.setMode(new DocumentMode()
                    .readOnly(false)
                    .showGoldElements(false)
            );

            startDocumentProcessing(document);
            documentProcessing(document);
            endDocumentProcessing(document);

            document.setMode(documentMode);
        } catch (Exception e) {
            // Any failure in the three processing steps is rethrown wrapped in SdkException.
            throw new SdkException(e);
        }
    }

    @Override
    @OnDestroy
    public void destroy() {
        super.destroy();
        // Only a classifier that implements Closeable is closed; an IOException is logged at info
        // level and not rethrown.
        if (classifier instanceof Closeable) {
            try {
                ((Closeable) classifier).close();
            } catch (IOException e) {
                logger.info(e.getMessage(), e);
            }
        }
    }

    protected void documentProcessing(final AutoMLDocument document) {
        try {
            final List<Feature> features = extractFeatures(document);
            // Features are saved before scoring, so the dump exists even if scoring then throws.
            saveFeatures(document, features);
            // score returns a score per label name; each entry becomes a label on the document.
            addLabels(document, classifier.score(features));

            if (enableFeatureImportance) {
                addExplanation(document, features);
                // Runs after addLabels, so the document handed to updateOutcome already carries
                // its scored labels.
                addFeatureImportance(document);
            }
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    private void createClassifier() {
        final JarClassifierFactory factory = new JarClassifierFactory();
        factory.setClassifierJarPath(classifierJarPath);
        try {
            classifier = factory.createClassifier();
        } catch (IOException e) {
            logger.warn("Classifier cannot be created");
            // A classifier that cannot be loaded makes initialisation fail.
            throw new SdkException(e);
        }
    }

    private void createFeatureImportanceService() {
        if (enableFeatureImportance) {
            // Registers the service for this jar path. extractFeatures in the base class later
            // fetches it through the same factory, so it has to exist before any document is
            // processed.
            FeatureImportanceServiceFactory.getInstance()
                    .createOrReturnClassificationLiblinearFeatureImportanceService(classifierJarPath);
        }
    }

    private void saveFeatures(final AutoMLDocument document, final List<Feature> features) {
        if (ExecutionProfile.DEBUG.equals(executionProfile) && outputDir != null) {
            try {
                // Appends (last argument true) the JSON feature list to
                // <outputDir>/features/<docId>.fe, so the same id processed twice gets both lists
                // in one file; write errors are only logged.
                FileUtils.writeStringToFile(
                        outputDir.resolve(document.getId() + ".fe").toFile(),
                        UnifiedFeatureGsonFieldNamePolicy.GSON.toJson(features),
                        StandardCharsets.UTF_8,
                        true
                );
            } catch (IOException e) {
                logger.warn("Error saving features to {}", outputDir, e);
            }
        }
    }

    private void addLabels(final AutoMLDocument document, final Map<String, Double> scores) {
        // Sorting by label name fixes the order labels are added, for example "neg" before "pos",
        // whatever order the map returns.
        scores.entrySet()
                .stream()
                .sorted(Map.Entry.comparingByKey())
                .forEachOrdered(entry -> addLabel(document, entry));
    }

    private void addLabel(final AutoMLDocument document, final Map.Entry<String, Double> entry) {
        final String labelName = entry.getKey();
        final double score = normalizeScore(entry.getValue());

        // Each label spans the whole text, from 0 to the text length.
        final Label.Descriptor labelDescriptor = Label.descriptor()
                .setBegin(0)
                .setEnd(document.getText().length())
                .setName(labelName)
                .setScore(score);

        document.add(labelDescriptor);
    }

    private void addExplanation(final AutoMLDocument document, final List<Feature> features) {
        final ExplanationResultsInfo explanationResultsInfo =
                modelExplainer.explainClassificationModelPrediction(
                        document,
                        features
                );
        document.add(
                DocumentAttribute.descriptor()
                        .setName("lime-explanation")
                        .setValue(GsonUtils.GSON.toJson(explanationResultsInfo))
        );
    }

    private static void addFeatureImportance(final AutoMLDocument document) {
        final ClassificationLiblinearFeatureImportanceService liblinearFeatureImportanceService =
                FeatureImportanceServiceFactory.getInstance()
                        .getClassificationLiblinearFeatureImportanceService();

        // The statistics for this document are removed from the service as they are read, so they
        // do not build up across documents.
        liblinearFeatureImportanceService.updateOutcome((ClassificationDocument) document);

        final Map<?, ?> classificationFeatureStatistics =
                liblinearFeatureImportanceService.getClassificationFeatureStatistics(
                        liblinearFeatureImportanceService.getAndRemoveFeaturesStatisticsFromService(
                                (ClassificationDocument) document));

        document.add(
                DocumentAttribute.descriptor()
                        .setName("liblinear-feature-importance")
                        .setValue(GsonUtils.GSON.toJson(classificationFeatureStatistics))
        );
    }

    private double normalizeScore(final double score) {
        // Logistic sigmoid when normalisation is on: a raw score of 0 gives 0.5, and 2 gives
        // 1/(1+e^-2) ≈ 0.881. Otherwise the raw score is returned unchanged.
        return needToNormalizeScore ? 1.0 / (1 + Math.exp(-score)) : score;
    }

    public static class Builder extends
            BaseClassificationFeatureExtractionProcessor.Builder<ExecutionClassificationFeatureExtractionProcessor, Builder> {

        private String classifierJarPath;
        /**
         * Defaults to false, so labels carry the classifier's raw scores unless the builder turns
         * normalisation on.
         */
        private boolean needToNormalizeScore = false;

        public Builder classifierJarPath(final String classifierJarPath) {
            this.classifierJarPath = classifierJarPath;
            return this;
        }

        public Builder needToNormalizeScore(final boolean needToNormalizeScore) {
            this.needToNormalizeScore = needToNormalizeScore;
            return this;
        }

        @Override
        public ExecutionClassificationFeatureExtractionProcessor build() {
            return new ExecutionClassificationFeatureExtractionProcessor(this);
        }
    }
}
