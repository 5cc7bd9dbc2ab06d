/*
 * Tests model explanation end to end. A one-time setup extracts word-shape count features from
 * eight labelled sentences and writes them with a per-document writer. It then converts them to
 * liblinear form, trains and packages a model jar, and writes feature and outcome statistics
 * beside the jar. The tests read that jar: LIMEExplainer explains one prediction, the two
 * liblinear importance services score features per document or per token, and a classification
 * processor attaches both explanations as document attributes. A weighted liblinear trainer is
 * also checked against the standard one.
 */
package com.dorsadex.automl.explainer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.automl.fe.annotator.ExecutionClassificationFeatureExtractionProcessor;
import com.dorsadex.automl.util.FeatureExtractorTestRunner;
import com.dorsadex.document.AutoMLClassificationDocument;
import com.dorsadex.nlp.uima.fe.context.Context;
import com.dorsadex.nlp.uima.fe.context.CountContextFeatureExtractor;
import com.dorsadex.nlp.uima.fe.context.operation.Operations;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.nlp.document.attribute.DocumentAttribute;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.TokenAnnotator;
import java.util.stream.Collectors;
import com.dorsadex.mlbridge.ml.classifier.factory.JarClassifierFactory;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.nlp.uima.api.writer.InstanceWithText;
import com.dorsadex.nlp.uima.liblinear.LibLinearStringOutcomeClassifierBuilder;
import com.dorsadex.nlp.uima.util.JsonSerializationUtil;
import com.dorsadex.nlp.uima.util.statistics.ClassificationLiblinearFeatureImportanceService;
import com.dorsadex.nlp.uima.util.statistics.IeLiblinearFeatureImportanceService;
import com.dorsadex.vds.nlp.component.explanation.ExplanationResultsInfo;
import com.dorsadex.vds.nlp.component.explanation.statistics.ClassificationFeatureStatistics;
import com.dorsadex.vds.nlp.component.explanation.statistics.IeFeatureStatistics;
import com.dorsadex.vds.nlp.liblinear.ConvertJson2LibLinearProcessor;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.fe.LowerCaseWordshapeFE;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Explain a liblinear prediction with LIME and score the importance of its features.
 */
class LimeExplainerJobTest {

    /**
     * Eight examples, four per label. "invoice" and "due" occur only in bill rows and "hello" and
     * "friend" only in chat rows, which lets the model separate the labels.
     */
    private static final String[][] TRAINING = {
            {"invoice total due now", "bill"}, {"invoice amount due", "bill"}, {"pay the invoice total", "bill"},
            {"invoice due today", "bill"}, {"hello dear friend", "chat"}, {"hello there friend", "chat"},
            {"see you friend", "chat"}, {"hello again", "chat"}};

    @TempDir
    static Path dir;
    static File modelDir;
    /**
     * Set by trainModel and reused by every test, so test features are built the same way as the
     * training features.
     */
    static FeatureExtractor<Content> wordCounts;

    /**
     * Builds a classification document and tokenises it; the tokenizer's init lifecycle must run
     * before process.
     */
    static AutoMLClassificationDocument document(String id, String text) {
        AutoMLClassificationDocument document = new AutoMLClassificationDocument.Builder().id(id).text(text).build();
        TokenAnnotator tokenizer = new TokenAnnotator();
        LifecycleEventExecutor.getInstance().executeInit(tokenizer, new HashMap<>());
        tokenizer.process(document);
        return document;
    }

    /**
     * Runs the shared extractor over a throwaway tokenised document and returns a modifiable copy
     * of the features.
     */
    static List<Feature> features(String text) {
        return new ArrayList<>(FeatureExtractorTestRunner.extractFeatures(document("x", text), wordCounts, Content.class));
    }

    /**
     * The host trains a liblinear model on the extractor's features and writes the statistics
     * files LIME reads beside the model jar.
     */
    @BeforeAll
    static void trainModel() throws Exception {
        // Counts the lower-case word shape of each token the content covers, so every distinct
        // word becomes one count feature.
        wordCounts = new CountContextFeatureExtractor.Builder<Content, Token>()
                .contextClass(Token.class)
                .featureExtractor(new LowerCaseWordshapeFE())
                .addContext(new Context.Builder().operation(Operations.covered(Token.class)).build())
                .build();
        // The writer puts its output under fe, where the unified training file is looked up below.
        File unified = dir.resolve("fe").toFile();
        AutoMLUnifiedPerDocumentDataWriter writer = new AutoMLUnifiedPerDocumentDataWriter(unified);
        // Insertion-ordered, so the statistics file lists features in first-seen order.
        Map<String, FeatureStatistics> statistics = new LinkedHashMap<>();
        // One container document; all training instances are written between its startDocument and
        // endDocument calls.
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("in/train.json").text("x").build();
        writer.startDocument(document);
        for (String[] example : TRAINING) {
            List<Feature> features = features(example[0]);
            // One statistics entry per feature name, created on first sight and updated for every
            // occurrence.
            features.forEach(f -> statistics.computeIfAbsent(f.getName(), FeatureStatistics::new).observe(f));
            // Pairs the example's label with its features.
            writer.write(new InstanceWithText<>(example[1], features, "x", "x", 0, 1));
        }
        writer.endDocument(document);

        modelDir = dir.resolve("model").toFile();
        // Converts the unified training file into liblinear input in the model folder, which the
        // training and packaging below read.
        new ConvertJson2LibLinearProcessor.Builder().modelFolder(modelDir.getPath())
                .featureSource(new File(unified, AutoMLUnifiedPerDocumentDataWriter.UNIFIED_TRAINING_FILE).getPath()).build().process();
        LibLinearStringOutcomeClassifierBuilder builder = new LibLinearStringOutcomeClassifierBuilder();
        // Solver 0 is L2-regularised logistic regression in liblinear, here with cost 10.
        builder.trainClassifier(modelDir, "-s", "0", "-c", "10");
        // jar() expects the packaged model as model.jar in this folder.
        builder.packageClassifier(modelDir);

        // Feature statistics are written as a list; the outcome counts match the four examples per
        // label.
        JsonSerializationUtil.writeObject(new File(modelDir, "feature-statistics.json"), new ArrayList<>(statistics.values()));
        Map<String, Integer> outcomes = new HashMap<>(Map.of("bill", 4, "chat", 4));
        JsonSerializationUtil.writeObject(new File(modelDir, "outcome-statistics.json"), outcomes);
    }

    /**
     * Path of the packaged model inside the model folder.
     */
    private static String jar() {
        return new File(modelDir, "model.jar").getPath();
    }

    @Test
    void limeExplainsAPredictionWithItsDecisiveFeatures() throws Exception {
        JarClassifierFactory<String> factory = new JarClassifierFactory<>();
        factory.setClassifierJarPath(jar());
        // The score function is the logistic sigmoid, which maps any raw score into (0, 1): a raw
        // 0 gives 0.5 and a raw 2 about 0.88.
        LIMEExplainer explainer = new LIMEExplainer(factory.createClassifier(), modelDir.toPath(), score -> 1 / (1 + Math.exp(-score)));

        // "invoice", "due" and "the" occur only in bill rows, and "is" occurs in no row.
        ExplanationResultsInfo explanation = explainer.explain(features("the invoice is due"));

        assertEquals("bill", explanation.getLabel());
        // One output score per outcome: bill and chat.
        assertEquals(2, explanation.getOutputScores().size());
        assertTrue(explanation.getOutputScores().get("bill") > explanation.getOutputScores().get("chat"));
        // Matching on the end of the name tolerates any prefix the count extractor adds before the
        // word shape.
        assertTrue(explanation.getActiveFeatures().stream().anyMatch(name -> name.endsWith("invoice")), explanation.getActiveFeatures().toString());
        // The RMSE of the local fit cannot be negative; only this range is checked.
        assertTrue(explanation.getAverageRMSE() >= 0);
    }

    @Test
    void liblinearServicesScoreEachFeatureAlone() throws Exception {
        // Each service loads the packaged jar to score features.
        ClassificationLiblinearFeatureImportanceService classification = new ClassificationLiblinearFeatureImportanceService(jar());
        Map<FeatureExtractor<?>, Collection<Feature>> extracted = Map.of(wordCounts, features("hello friend"));
        // Statistics are kept per document id, and the outcome is recorded separately under the
        // same id.
        classification.addStatisticToFeatures(extracted, "doc-1");
        classification.updateOutcome("chat", "doc-1");
        ClassificationLiblinearFeatureImportanceService.DocumentStatistics documentStatistics =
                classification.getDocumentIdToDocumentStatistics().get("doc-1");
        Map<String, List<ClassificationFeatureStatistics>> byOutcome = classification.getClassificationFeatureStatistics(documentStatistics);
        // The predicted outcome is keyed with an _extracted suffix and the other outcome by its
        // plain name. "hello friend" gives two features, so each list has two entries.
        assertEquals(2, byOutcome.get("chat_extracted").size());
        assertEquals(2, byOutcome.get("bill").size());

        // The token-level service loads the same jar.
        IeLiblinearFeatureImportanceService ie = new IeLiblinearFeatureImportanceService(jar());
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("doc-2").text("Invoice").build();
        // One token over the whole text "Invoice", offsets 0 to 7.
        document.add(Token.descriptor().setBegin(0).setEnd(7));
        Token token = document.findAll(Token.class).get(0);
        // The features come from lower-case "invoice", while the token's text stays "Invoice".
        ie.addStatisticsToFeatures(Map.of(wordCounts, features("invoice")), token, "doc-2");
        List<IeFeatureStatistics> ieStatistics = ie.getAndRemoveFeaturesStatisticsFromService(document);
        // Only one outcome, bill, is reported for the token.
        assertEquals(List.of("bill"), ieStatistics.stream().map(IeFeatureStatistics::getOutcome).collect(Collectors.toList()));
        assertEquals("Invoice", ieStatistics.get(0).getTokenText());
        // The first call removed the document's statistics, so a second call returns null.
        assertEquals(null, ie.getAndRemoveFeaturesStatisticsFromService(document));
    }

    @Test
    void classificationRunExplainsItsLabelsWhenFeatureImportanceIsEnabled() {
        // Runs classification with score normalisation and feature importance switched on; dir
        // serves as the language model folder.
        ExecutionClassificationFeatureExtractionProcessor processor = new ExecutionClassificationFeatureExtractionProcessor.Builder()
                .classifierJarPath(jar())
                .needToNormalizeScore(true)
                .featureExtractors(List.of(wordCounts))
                .languageModelFolder(dir.toString())
                .enableFeatureImportance(true)
                .build();
        // Init must run before process.
        LifecycleEventExecutor.getInstance().executeInit(processor, new HashMap<>());
        AutoMLClassificationDocument document = document("run-1", "invoice total due");
        processor.process(document);

        // The first label is bill for a sentence made only of bill words.
        assertEquals("bill", document.findLabels().get(0).getName());
        Map<String, String> attributes = document.findAll(DocumentAttribute.class).stream()
                .collect(Collectors.toMap(DocumentAttribute::getName, DocumentAttribute::getValue));
        // The LIME result is stored as JSON text in the lime-explanation attribute and parsed back
        // with Gson.
        ExplanationResultsInfo explanation = GsonUtils.GSON.fromJson(attributes.get("lime-explanation"), ExplanationResultsInfo.class);
        assertEquals("bill", explanation.getLabel());
        // The liblinear importance attribute holds a JSON object; only its opening brace is
        // checked.
        assertTrue(attributes.get("liblinear-feature-importance").startsWith("{"), attributes.toString());
    }

    @Test
    void weightedTrainMatchesLiblinearAndHonoursInstanceWeights() throws Exception {
        // Regression data in liblinear's sparse text format, a target followed by index:value
        // pairs; the third row has only feature 1 = 0.4, with target 0.5.
        Path data = Files.writeString(dir.resolve("svr.txt"), "1 1:1 2:0.5\n-1 1:0.2 2:1\n0.5 1:0.4\n");
        // One weight per data row; with every weight 1, the weighted trainer must match the
        // standard trainer, as asserted below.
        Path equal = Files.writeString(dir.resolve("equal.wgt"), "1\n1\n1\n");
        // Weight 50 on the third row, with the other rows unchanged.
        Path heavy = Files.writeString(dir.resolve("heavy.wgt"), "1\n1\n50\n");
        Path reference = dir.resolve("reference.model");
        // Solver 11 is L2-regularised L2-loss support vector regression; -q turns off progress
        // output.
        de.bwaldvogel.liblinear.Train.main(new String[]{"-q", "-s", "11", data.toString(), reference.toString()});

        Path model = dir.resolve("weighted.model");
        // -W names the weight file for the weighted trainer.
        com.dorsadex.automl.explainer.liblinear.weighted.Train.main(new String[]{"-q", "-s", "11", "-W", equal.toString(), data.toString(), model.toString()});
        double[] expected = de.bwaldvogel.liblinear.Model.load(reference.toFile()).getFeatureWeights();
        // With equal weights, the feature weights agree within 1e-6.
        assertArrayEquals(expected, com.dorsadex.automl.explainer.liblinear.weighted.Model.load(model.toFile()).getFeatureWeights(), 1e-6);

        com.dorsadex.automl.explainer.liblinear.weighted.Train.main(new String[]{"-q", "-s", "11", "-W", heavy.toString(), data.toString(), model.toString()});
        // Retrained into the same model path, which replaces the equal-weight model.
        double[] weighted = com.dorsadex.automl.explainer.liblinear.weighted.Model.load(model.toFile()).getFeatureWeights();
        // The heavy third instance (x1 = 0.4, y = 0.5) is fitted more closely.
        assertTrue(Math.abs(0.4 * weighted[0] - 0.5) < Math.abs(0.4 * expected[0] - 0.5));

        // Called without -W and with solver 0, the weighted trainer must throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> com.dorsadex.automl.explainer.liblinear.weighted.Train.main(
                new String[]{"-s", "0", data.toString(), model.toString()}));
    }
}
