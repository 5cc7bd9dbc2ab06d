package com.dorsadex.nlp.uima.api.annotator;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.document.result.GoldOutcome;
import com.dorsadex.document.result.ModelResult;
import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.mlbridge.ml.classifier.factory.JarClassifierFactory;
import com.dorsadex.mlbridge.ml.classifier.jar.EncodingJarClassifierBuilder;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.nlp.uima.api.writer.UnifiedTrainingFiles;
import com.dorsadex.nlp.uima.liblinear.LibLinearStringOutcomeClassifierBuilder;
import com.dorsadex.nlp.uima.liblinear.LibLinerClassifyProcessor;
import com.dorsadex.nlp.uima.vowpal.ConvertJson2VowpalProcessor;
import com.dorsadex.nlp.uima.vowpal.VowpalWabbitClassifyProcessor;
import com.dorsadex.nlp.uima.vowpal.VowpalWabbitMlConfig;
import com.dorsadex.nlp.uima.vowpal.VowpalWabbitStringOutcomeClassifierBuilder;
import com.dorsadex.vds.nlp.liblinear.ConvertJson2LibLinearProcessor;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Training, packaging and loading back through the jar factory, and scoring feature files, for
 * liblinear and Vowpal Wabbit (stand-in); the two-class Vowpal Wabbit rule.
 */
class TrainScoreJobsTest {

    @TempDir
    File tmp;

    static File liblinearDir(File tmp) throws Exception {
        File dir = new File(tmp, "liblinear");
        new ConvertJson2LibLinearProcessor.Builder().modelFolder(dir.getPath()).featureSource(features(tmp)).build().process();
        LibLinearStringOutcomeClassifierBuilder builder = new LibLinearStringOutcomeClassifierBuilder();
        builder.trainClassifier(dir, "-s", "0", "-c", "10");
        builder.packageClassifier(dir);
        return dir;
    }

    static File vowpalDir(File tmp) throws Exception {
        File dir = new File(tmp, "vw");
        new ConvertJson2VowpalProcessor.Builder().multiClassClassification(true).modelFolder(dir.getPath())
                .featureSource(features(tmp)).build().process();
        EncodingJarClassifierBuilder<?, ?, ?> builder = new VowpalWabbitStringOutcomeClassifierBuilder();
        builder.trainClassifier(dir, "--oaa", VowpalWabbitStringOutcomeClassifierBuilder.NUMBER_OF_CLASSES, "--quiet", "--passes", "3");
        builder.packageClassifier(dir);
        return dir;
    }

    private static String features(File tmp) {
        File fe = new File(tmp, "fe");
        if (!fe.isDirectory()) {
            UnifiedTrainingFiles.write(fe);
        }
        return new File(fe, "unified.training").getPath();
    }

    @Test
    void trainedModelsArePackagedAndLoadedBackThroughTheJarFactory() throws Exception {
        for (File dir : Arrays.asList(liblinearDir(tmp), vowpalDir(tmp))) {
            JarClassifierFactory<String> factory = new JarClassifierFactory<>();
            factory.setClassifierJarPath(new File(dir, "model.jar").getPath());
            Classifier<String> classifier = factory.createClassifier();

            assertEquals("amount", best(classifier.score(Arrays.asList(new Feature("shape=dd.dd", 1), new Feature("len", 6)))), dir.getName());
            assertEquals("date", best(classifier.score(Arrays.asList(new Feature("shape=dd/dd", 1), new Feature("len", 5)))), dir.getName());
            assertEquals("O", best(classifier.score(Arrays.asList(new Feature("shape=xxxx", 1), new Feature("len", 4)))), dir.getName());
            // Unknown features are ignored.
            assertEquals("O", best(classifier.score(Arrays.asList(new Feature("shape=xxxx", 1), new Feature("unseen", 1)))), dir.getName());
            if (classifier instanceof AutoCloseable) {
                ((AutoCloseable) classifier).close();
            }
        }
    }

    @Test
    void classifyProcessorsAddAModelResultAndAGoldOutcomePerFeatureLine() throws Exception {
        File liblinear = liblinearDir(tmp);
        File vowpal = vowpalDir(tmp);
        String featureFile = new File(new File(tmp, "fe"), "doc1.json.fe").getAbsolutePath();
        for (BaseClassifyProcessor processor : Arrays.asList(new LibLinerClassifyProcessor(liblinear.getPath(), true),
                new VowpalWabbitClassifyProcessor(vowpal.getPath()))) {
            AutoMLIeDocument document = new AutoMLIeDocument.Builder().id(featureFile).text(UnifiedTrainingFiles.TEXT).build();
            processor.initialize();
            processor.process(document);
            processor.destroy();

            List<ModelResult> results = document.findAll(ModelResult.class);
            List<GoldOutcome> golds = document.findAll(GoldOutcome.class);
            // Every line is scored, also the one flagged skipOnTrain.
            assertEquals(15, results.size());
            assertEquals(15, golds.size());
            assertEquals(Collections.nCopies(3, "amount"), golds.stream().map(GoldOutcome::getName)
                    .filter("amount"::equals).limit(3).collect(Collectors.toList()));
            ModelResult amount = results.stream().filter(r -> r.getBegin() == 6).findFirst().get();
            assertEquals("12.50", amount.getValue());
            assertEquals(3, amount.getClasses().size());
            int best = amount.getScores().indexOf(Collections.max(amount.getScores()));
            assertEquals("amount", amount.getClasses().get(best));
            if (processor instanceof LibLinerClassifyProcessor) {
                // normalized (sigmoid) scores
                assertTrue(amount.getScores().stream().allMatch(s -> s > 0 && s < 1), amount.getScores().toString());
            }
        }
    }

    @Test
    void twoClassVowpalModelIsTrainedAsBinaryAndDecodesBothLabels() throws Exception {
        File fe = new File(tmp, "binary-fe");
        AutoMLUnifiedPerDocumentDataWriter writer = new AutoMLUnifiedPerDocumentDataWriter(fe);
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("doc.json").text(UnifiedTrainingFiles.TEXT).build();
        writer.startDocument(document);
        for (int i = 0; i < 10; i++) {
            writer.write(UnifiedTrainingFiles.instance("amount", "12.50", 6, 11, "shape=dd.dd", "len", 5));
            writer.write(UnifiedTrainingFiles.instance("O", "paid", 22, 26, "shape=xxxx", "len", 4));
        }
        writer.endDocument(document);
        File dir = new File(tmp, "vw-binary");
        // the VW configuration's default: binary outcome codes -1 / 1
        new VowpalWabbitMlConfig().getFeatureConverter(dir.getPath(), new File(fe, "unified.training").getPath(), null, null, null)
                .process();
        VowpalWabbitStringOutcomeClassifierBuilder builder = new VowpalWabbitStringOutcomeClassifierBuilder();
        builder.trainClassifier(dir, "--oaa", VowpalWabbitStringOutcomeClassifierBuilder.NUMBER_OF_CLASSES, "--quiet");
        builder.packageClassifier(dir);

        Classifier<String> classifier = builder.loadClassifierFromTrainingDirectory(dir);
        assertEquals(Collections.singletonMap("amount", 1.0),
                classifier.score(Arrays.asList(new Feature("shape=dd.dd", 1), new Feature("len", 5))));
        assertEquals(Collections.singletonMap("O", 1.0),
                classifier.score(Arrays.asList(new Feature("shape=xxxx", 1), new Feature("len", 4))));
    }

    static String best(Map<String, Double> scores) {
        return Collections.max(scores.entrySet(), Map.Entry.comparingByValue()).getKey();
    }
}
