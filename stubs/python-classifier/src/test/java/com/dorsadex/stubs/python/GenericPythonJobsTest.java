/*
 * Writes twelve labelled instances for each of two documents, so the converter is expected to
 * yield 24 liblinear lines. It then trains on them, packages model.jar and reloads it to score a
 * date-shaped example. The same training directory then backs the classify processor. That
 * processor is given a document whose id is doc1's feature-file path, and it must give 12 results
 * and 12 gold outcomes, with the span at offset 6 scored highest as amount.
 */
package com.dorsadex.stubs.python;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.document.result.GoldOutcome;
import com.dorsadex.document.result.ModelResult;
import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.mlbridge.ml.ClassifierBuilder;
import com.dorsadex.mlbridge.ml.classifier.factory.JarClassifierFactory;
import com.dorsadex.nlp.uima.api.annotator.BaseClassifyProcessor;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.nlp.uima.api.writer.InstanceWithText;
import com.dorsadex.nlp.uima.python.generic.GenericPythonClassifyProcessor;
import com.dorsadex.nlp.uima.python.generic.config.GenericPythonMlConfig;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.io.Closeable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Python backend: GenericPythonMlConfig's converter, builder and classify
 * processor with this stand-in and scikit-learn's logistic regression.
 */
class GenericPythonJobsTest {

    private static final String TEXT = "total 12.50 due 03/04 paid by card";

    @TempDir
    File tmp;

    @Test
    void convertTrainPackageLoadAndScoreFeatureFiles() throws Exception {
        File features = writeFeatureFiles(new File(tmp, "fe"));
        File dir = new File(tmp, "python");
        GenericPythonMlConfig config = new GenericPythonMlConfig();

        config.getFeatureConverter(dir.getPath(), new File(features, "unified.training").getPath(), null, null, null).process();
        List<String> data = Files.readAllLines(new File(dir, "training-data.liblinear").toPath(), StandardCharsets.UTF_8);
        assertEquals(24, data.size());
        assertEquals("1 1:1 2:1 3:5", data.get(0));

        ClassifierBuilder<?, ?, ?> builder = (ClassifierBuilder<?, ?, ?>) Class.forName(config.getOutcomeClassifierBuilderClassName())
                .getDeclaredConstructor().newInstance();
        builder.trainClassifier(dir, SklearnClassifierSerializer.class.getName(), "logistic_regression", "C", "10", "max_iter", "200");
        builder.packageClassifier(dir);
        assertTrue(new File(dir, "model.python").isFile());

        JarClassifierFactory<String> factory = new JarClassifierFactory<>();
        factory.setClassifierJarPath(new File(dir, "model.jar").getPath());
        Classifier<String> classifier = factory.createClassifier();
        Map<String, Double> scores = classifier.score(Arrays.asList(new Feature("shape=dd/dd", 1), new Feature("len", 5)));
        assertEquals(3, scores.size());
        assertEquals("date", Collections.max(scores.entrySet(), Map.Entry.comparingByValue()).getKey());
        assertEquals(1.0, scores.values().stream().mapToDouble(Double::doubleValue).sum(), 1e-6);
        ((Closeable) classifier).close();

        BaseClassifyProcessor processor = (BaseClassifyProcessor) config.getClassifyProcessor(dir.getPath());
        assertEquals(GenericPythonClassifyProcessor.class, processor.getClass());
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id(new File(features, "doc1.json.fe").getPath()).text(TEXT).build();
        processor.initialize();
        processor.process(document);
        processor.destroy();
        List<ModelResult> results = document.findAll(ModelResult.class);
        assertEquals(12, results.size());
        assertEquals(12, document.findAll(GoldOutcome.class).size());
        ModelResult amount = results.stream().filter(r -> r.getBegin() == 6).findFirst().get();
        assertEquals("amount", amount.getClasses().get(amount.getScores().indexOf(Collections.max(amount.getScores()))));
    }

    private static File writeFeatureFiles(File dir) {
        AutoMLUnifiedPerDocumentDataWriter writer = new AutoMLUnifiedPerDocumentDataWriter(dir);
        for (String docId : Arrays.asList("doc1.json", "doc2.json")) {
            AutoMLIeDocument document = new AutoMLIeDocument.Builder().id(docId).text(TEXT).build();
            writer.startDocument(document);
            for (int i = 0; i < 3; i++) {
                writer.write(instance("amount", 6, 11, "shape=dd.dd", 5 + i));
                writer.write(instance("date", 16, 21, "shape=dd/dd", 5 + i));
                writer.write(instance("O", 22, 26, "shape=xxxx", 4 + i));
                writer.write(instance("O", 27, 29, "shape=xx", 2 + i));
            }
            writer.endDocument(document);
        }
        return dir;
    }

    private static InstanceWithText<String> instance(String outcome, int begin, int end, String shape, double length) {
        List<Feature> features = new ArrayList<>(Arrays.asList(new Feature(shape, 1), new Feature("len", length)));
        return new InstanceWithText<>(outcome, features, TEXT.substring(begin, end), TEXT.substring(begin, end), begin, end);
    }
}
