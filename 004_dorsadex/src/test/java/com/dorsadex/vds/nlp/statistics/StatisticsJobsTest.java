/*
 * Exercises statistics components in several groups. CompositeStatisticsCalculator drives a host
 * calculator through init, per-document process, calculate and destroy. Estimated-accuracy
 * printers write per-field or per-label score-to-accuracy models, which the mapping processors
 * then read back to annotate documents, so the printer must run first on the same folder. The two
 * sensitivity calculators bootstrap precision, recall and F1 for one experiment folder laid out
 * the way they expect.
 */
package com.dorsadex.vds.nlp.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.automl.statistics.pr.helper.JsonEvaluationFieldResultWriter;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.document.AutoMLClassificationDocument;
import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.document.elements.AutoMLLabel;
import com.dorsadex.nlp.uima.annotator.accuracy.MapScoreToEstimatedAccuracyClassificationProcessor;
import com.dorsadex.nlp.uima.annotator.accuracy.MapScoreToEstimatedAccuracyIeProcessor;
import com.dorsadex.vds.nlp.statistics.printer.ClassificationEstimatedAccuracyStatisticsPrinter;
import com.dorsadex.vds.nlp.statistics.printer.IeEstimatedAccuracyStatisticsPrinter;
import com.dorsadex.vds.nlp.statistics.sensitivity.DatasetSensitivityStatisticsCalculator;
import com.dorsadex.vds.nlp.statistics.sensitivity.HyperparametersSensitivityStatisticsCalculator;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDestroy;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.Label;
import com.dorsadex.vds.sdk.api.nlp.statistics.DocumentResult;
import com.dorsadex.vds.sdk.api.nlp.statistics.StatisticsCalculator;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ClassificationDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.FieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.IeDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.LabelResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsField;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsLabel;
import com.dorsadex.vds.sdk.run.config.DatasetSensitivityConfiguration;
import com.dorsadex.vds.sdk.run.config.HyperparametersSensitivityConfiguration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Statistics calculators, estimated-accuracy models and their use, sensitivity.
 */
class StatisticsJobsTest {

    /**
     * JUnit provides a fresh temporary folder for each test, so printers and calculators write
     * into empty space.
     */
    @TempDir
    Path folder;

    /**
     * A host-side calculator: counts the documents' characters and keeps what it is given.
     */
    public static class TextLengthCalculator implements StatisticsCalculator<TextLengthCalculator.Result> {
        /**
         * Set only by init. If init never runs it stays null, and process would prefix ids with
         * "null" through string concatenation.
         */
        String prefix;
        /**
         * Holds the exact list passed to calculate, so the test can inspect the results after the
         * composite finishes.
         */
        List<Result> calculated;
        boolean destroyed;

        /**
         * The result for one document: the prefixed id and the character count of its text.
         */
        public static class Result extends DocumentResult {
            final String id;
            final int length;

            Result(String id, int length) {
                this.id = id;
                this.length = length;
            }

            @Override
            public String getDocumentId() {
                return id;
            }
        }

        /**
         * The OnInit hook. The test shows that the map given to composite.init arrives here.
         */
        @OnInit
        public void init(Map<String, Object> resources) {
            prefix = (String) resources.get("prefix");
        }

        @Override
        public Result process(Document document) {
            // The id gets the prefix from init; the length counts every character of the document
            // text.
            return new Result(prefix + document.getId(), document.getText().length());
        }

        @Override
        public void calculate(List<Result> results) {
            calculated = results;
        }

        /**
         * The OnDestroy hook sets the flag that the test checks after composite.destroy.
         */
        @OnDestroy
        public void destroy() {
            destroyed = true;
        }
    }

    @Test
    void compositeCalculatorDrivesHostCalculatorsThroughTheirLifecycle() {
        TextLengthCalculator calculator = new TextLengthCalculator();
        CompositeStatisticsCalculator composite = new CompositeStatisticsCalculator(Collections.singletonList(calculator));
        composite.init(Collections.singletonMap("prefix", "run1:"));
        composite.process(new AutoMLIeDocument.Builder().id("a").text("abc").build());
        composite.process(new AutoMLIeDocument.Builder().id("b").text("hello").build());
        composite.calculate();
        composite.destroy();

        // Results reach calculate in the order the documents were processed.
        assertEquals(Arrays.asList("run1:a", "run1:b"), Arrays.asList(calculator.calculated.get(0).getDocumentId(),
                calculator.calculated.get(1).getDocumentId()));
        // "hello" has 5 characters.
        assertEquals(5, calculator.calculated.get(1).length);
        assertEquals(true, calculator.destroyed);
    }

    private static StatisticsField field(String value, double score) {
        // Every fixture field is named total, so the IE printer groups all results under one field
        // folder.
        return new StatisticsField.Builder().name("total").value(value).score(score).build();
    }

    /**
     * Ten documents: correct extractions scored 0.9, wrong ones scored 0.3, missed ones.
     */
    private static List<IeDocumentResult> ieResults() {
        List<IeDocumentResult> results = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            FieldResult result;
            // Documents 0 to 4 are TP at 0.9. Documents 5 to 7 are wrong extractions at 0.3,
            // counted as both FP and FN. Documents 8 and 9 are missed, with no extracted field.
            if (i < 5) {
                result = new FieldResult(field("10", 0), field("10", 0.9), Collections.singletonList(ResultType.TP));
            } else if (i < 8) {
                result = new FieldResult(field("10", 0), field("99", 0.3), Arrays.asList(ResultType.FP, ResultType.FN));
            } else {
                result = new FieldResult(field("10", 0), null, Collections.singletonList(ResultType.FN));
            }
            results.add(new IeDocumentResult("d" + i, Collections.singletonList(result)));
        }
        return results;
    }

    @Test
    void ieEstimatedAccuracyPrinterWritesTheScoreAccuracyModelPerField() throws IOException {
        // The printer writes the model and the chart under folder/total, one sub-folder per field
        // name.
        new IeEstimatedAccuracyStatisticsPrinter().print(ieResults(), folder);

        Path model = folder.resolve("total").resolve("score-accuracy-model");
        assertEquals(true, Files.exists(model));
        List<String> chart = Files.readAllLines(folder.resolve("total").resolve("accuracy-rate-chart.csv"), StandardCharsets.UTF_8);
        assertEquals("SCORE,ACCURACY", chart.get(0));
        // Chart rows ascend by score. All results at 0.3 are wrong, giving 0.0; all at 0.9 are
        // right, giving 1.0.
        assertEquals("0.3,0.0", chart.get(1));
        assertEquals("0.9,1.0", chart.get(chart.size() - 1));
    }

    @Test
    void estimatedAccuracyIsMappedOntoFieldsAndTheTopLabel() {
        new IeEstimatedAccuracyStatisticsPrinter().print(ieResults(), folder.resolve("ie"));
        List<Element.ElementDescriptor> fields = new ArrayList<>();
        fields.add(Field.descriptor().setName("total").setValue("10").setScore(0.6).setBegin(0).setEnd(2));
        fields.add(Field.descriptor().setName("date").setValue("x").setScore(0.9).setBegin(3).setEnd(4));
        AutoMLIeDocument ieDocument = new AutoMLIeDocument.Builder().id("d").text("10 x").descriptors(fields).build();

        // The processor reads the models printed under ie and sets an estimated-accuracy attribute
        // on each Field.
        new MapScoreToEstimatedAccuracyIeProcessor(folder.resolve("ie")).process(ieDocument);

        Map<String, Double> accuracies = new java.util.HashMap<>();
        ieDocument.findAll(Field.class).forEach(f -> accuracies.put(f.getName(), Double.valueOf(f.getAttributes().get("estimated-accuracy"))));
        // halfway between the 0.3 and 0.9 points; no model for "date"
        assertEquals(0.5, accuracies.get("total"), 1e-9);
        // A field without a model still gets the attribute, with the value 0.0 rather than none.
        assertEquals(0.0, accuracies.get("date"), 1e-9);

        List<ClassificationDocumentResult> labelResults = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            StatisticsLabel gold = new StatisticsLabel("invoice", 1);
            // Three of four documents predict the gold label at score 0.8, so accuracy at 0.8 is
            // 3/4 = 0.75.
            StatisticsLabel extracted = i < 3 ? new StatisticsLabel("invoice", 0.8) : new StatisticsLabel("receipt", 0.8);
            labelResults.add(new ClassificationDocumentResult("c" + i, Collections.singletonList(new LabelResult(gold, extracted))));
        }
        new ClassificationEstimatedAccuracyStatisticsPrinter().print(labelResults, folder.resolve("cls"));
        List<Element.ElementDescriptor> labels = new ArrayList<>();
        labels.add(Label.descriptor().setBegin(0).setEnd(4).setName("invoice").setScore(0.8));
        labels.add(Label.descriptor().setBegin(0).setEnd(4).setName("receipt").setScore(0.2));
        AutoMLClassificationDocument classified = new AutoMLClassificationDocument.Builder().id("c").text("text").descriptors(labels).build();

        // Classification models are read from the default sub-folder that the printer created
        // under cls.
        new MapScoreToEstimatedAccuracyClassificationProcessor(folder.resolve("cls").resolve("default")).process(classified);

        assertEquals(0.75, ((AutoMLLabel) classified.findLabels().get(0)).getEstimatedAccuracy(), 1e-9);
        // The second label, receipt at 0.2, gets 0.0.
        assertEquals(0.0, ((AutoMLLabel) classified.findLabels().get(1)).getEstimatedAccuracy(), 1e-9);
    }

    @Test
    void sensitivityCalculatorsBootstrapOneExperiment() throws IOException {
        Path training = folder.resolve("exp1").resolve("training");
        Files.createDirectories(training);
        Files.writeString(folder.resolve("exp1").resolve("description.txt"), "baseline", StandardCharsets.UTF_8);
        // hyperparameters: one fold, four documents: 2 TP, 1 FP, 1 FN
        Path fold = Files.createDirectories(training.resolve("work/eval/default/folds/fold1/eval/detailedResults"));
        // Pairs are gold then extracted: equal values are TP, null gold is FP and null extracted
        // is FN. Two TP, one FP and one FN give precision 2/3, recall 2/3 and F1 2/3.
        String[][] goldExtracted = {{"a", "a"}, {"b", "b"}, {null, "c"}, {"d", null}};
        for (int i = 0; i < goldExtracted.length; i++) {
            EvaluationFieldResult result = new EvaluationFieldResult().setName("default")
                    .setGoldValue(goldExtracted[i][0]).setExtractedValue(goldExtracted[i][1]);
            Files.writeString(fold.resolve("doc" + i + ".documentResult.json"),
                    new JsonEvaluationFieldResultWriter().write(Collections.singletonList(result)), StandardCharsets.UTF_8);
        }
        // dataset: the same four results as a statistics CSV
        Path csv = Files.createDirectories(training.resolve("output/statistics/final")).resolve("label-gold-vs-extracted.csv");
        // The empty cells match the null values above, so both calculators see the same four
        // results.
        Files.writeString(csv, "GOLD,EXTRACTED,RESULT\na,a,TP\nb,b,TP\n,c,FP\nd,,FN\n", StandardCharsets.UTF_8);

        new HyperparametersSensitivityStatisticsCalculator()
                .calculateClassificationAndSave(folder, new HyperparametersSensitivityConfiguration(1.0, 2, 1), 0.9);
        List<String> hyper = Files.readAllLines(folder.resolve("bootstrapping").resolve("exp1.csv"));
        // The expected CSV has a header and two iteration rows, numbered 1 and 2, each at 2/3 for
        // every metric.
        assertEquals(Arrays.asList("EXPERIMENT,PRECISION,RECALL,F1", row(1), row(2)), hyper);

        Path datasetFolder = Files.createDirectories(folder.resolve("dataset"));
        // The experiment moves under a new folder because the dataset calculator reads experiments
        // from the folder it is given and writes bootstrapping there.
        Files.move(folder.resolve("exp1"), datasetFolder.resolve("exp1"));
        new DatasetSensitivityStatisticsCalculator()
                .calculateClassificationAndSave(datasetFolder, new DatasetSensitivityConfiguration(1.0, 2), 0.9);
        // The dataset run must give the same per-experiment CSV as the hyperparameter run.
        assertEquals(hyper, Files.readAllLines(datasetFolder.resolve("bootstrapping").resolve("exp1.csv")));
        List<String> summary = Files.readAllLines(datasetFolder.resolve("bootstrapping").resolve("final-statistics.csv"));
        // The summary row begins with the experiment name, the text of description.txt and then
        // the three metrics.
        assertEquals(true, summary.get(1).startsWith("exp1,baseline," + TWO_THIRDS + "," + TWO_THIRDS + "," + TWO_THIRDS + ","));
    }

    /**
     * 2 / 3.0 is floating-point division; 2 / 3 would be integer division and give 0.
     * String.valueOf yields the same digits the CSV holds.
     */
    private static final String TWO_THIRDS = String.valueOf(2 / 3.0);

    /**
     * Builds one expected bootstrap row: the iteration number, then precision, recall and F1, all
     * 2/3.
     */
    private static String row(int iteration) {
        return iteration + "," + TWO_THIRDS + "," + TWO_THIRDS + "," + TWO_THIRDS;
    }
}
