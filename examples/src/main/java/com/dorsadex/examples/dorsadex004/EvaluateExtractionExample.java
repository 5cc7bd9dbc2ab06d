/*
 * Shows the evaluation path on one hand-built IE document. Every word carries a ModelResult with a
 * score for each label and a GoldOutcome. Four processors then decode, chunk, keep the
 * highest-scored chunk and write a position-based result, and the written JSON is read back to
 * print extracted against gold. Separately, six evaluated "city" fields feed a score-to-accuracy
 * model written under `models`. MapScoreToEstimatedAccuracyIeProcessor then reads that folder to
 * attach an estimated accuracy to a new field, so the shared models path is what links the two
 * steps.
 */
package com.dorsadex.examples.dorsadex004;

import com.dorsadex.automl.statistics.pr.helper.JsonEvaluationFieldResultReader;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.document.result.GoldOutcome;
import com.dorsadex.document.result.ModelResult;
import com.dorsadex.nlp.uima.annotator.ChunkingProcessor;
import com.dorsadex.nlp.uima.annotator.accuracy.MapScoreToEstimatedAccuracyIeProcessor;
import com.dorsadex.nlp.uima.annotator.ie.result.KeepOnlyHighestScoredModelResultChunksProcessor;
import com.dorsadex.nlp.uima.annotator.ie.result.PositionBasedWriteResultsProcessor;
import com.dorsadex.nlp.uima.annotator.ie.sequence.SequenceProcessProcessor;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.nlp.statistics.printer.IeEstimatedAccuracyStatisticsPrinter;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.FieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.IeDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsField;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Host for 004_dorsadex's evaluation side: per-token model scores and gold outcomes of a document (what a
 * classify processor adds) are decoded, chunked and written as a document result; a score-accuracy model is
 * then built from evaluated fields and used to estimate the accuracy of an extracted field.
 * Argument (optional): an output folder (default: a new temporary folder).
 */
public class EvaluateExtractionExample {

    /**
     * A B/I/E/S/O label set for the single field "city". Each row of `scores` lists one value per
     * label in this order.
     */
    private static final List<String> LABELS = Arrays.asList("B-city", "I-city", "E-city", "S-city", "O");

    public static void main(String[] args) throws Exception {
        Path out = args.length > 0 ? Files.createDirectories(Path.of(args[0])) : Files.createTempDirectory("evaluate");
        String text = "Ship to New York today";
        String[] words = text.split(" ");
        // There is one row per word. "New" scores 0.7 on B-city and "York" 0.6 on E-city, while
        // the other words score highest on O at 0.9.
        double[][] scores = {{0, 0, 0, 0.1, 0.9}, {0, 0, 0, 0.1, 0.9}, {0.7, 0, 0, 0.1, 0.2}, {0, 0.3, 0.6, 0, 0.1}, {0, 0, 0, 0.1, 0.9}};
        // The gold outcome marks "New" as B-city and "York" as E-city.
        String[] gold = {"O", "O", "B-city", "E-city", "O"};
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        // `begin` moves by the word length plus one, which assumes single spaces as split(" ")
        // gives. This yields Ship 0-4, to 5-7, New 8-11, York 12-16 and today 17-22.
        for (int w = 0, begin = 0; w < words.length; begin += words[w].length() + 1, w++) {
            List<Double> wordScores = new ArrayList<>();
            for (double score : scores[w]) {
                wordScores.add(score);
            }
            int end = begin + words[w].length();
            // The model result and the gold outcome of a word share the same span.
            descriptors.add(ModelResult.descriptor().setClasses(LABELS).setScores(wordScores).setValue(words[w]).setBegin(begin).setEnd(end));
            descriptors.add(GoldOutcome.descriptor().setName(gold[w]).setValue(words[w]).setBegin(begin).setEnd(end));
        }
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("shipment.txt").text(text).descriptors(descriptors).build();

        List<AutoMLProcessor> pipeline = Arrays.asList(new SequenceProcessProcessor(null), new ChunkingProcessor(null, "fold1"),
                new KeepOnlyHighestScoredModelResultChunksProcessor(),
                new PositionBasedWriteResultsProcessor.Builder().outputFolder(out.toString()).fieldName("city").foldName("fold1").build());
        // The list order is the run order. Each processor is initialised just before it processes
        // the document.
        for (AutoMLProcessor processor : pipeline) {
            LifecycleEventExecutor.getInstance().executeInit(processor, new HashMap<>());
            processor.process(document);
        }
        // The written file is named after the document id plus ".documentResult.json" inside the
        // output folder.
        String json = Files.readString(out.resolve("shipment.txt.documentResult.json"), StandardCharsets.UTF_8);
        for (EvaluationFieldResult result : new JsonEvaluationFieldResultReader().read(json)) {
            System.out.printf("extracted %s '%s' (score %.2f), gold %s%n", result.getExtracted(), result.getExtractedValue(),
                    result.getExtractedScore(), result.getGold());
        }

        // estimated accuracy: a model from evaluated fields, then applied to an extracted field
        List<IeDocumentResult> evaluated = new ArrayList<>();
        // Builds six fields. i = 0 to 2 score 0.9 and are TP, i = 3 and 4 score 0.4 and are FP
        // plus FN, and i = 5 scores 0.4 and is TP. That makes 3 of 3 correct at 0.9 and 1 of 3 at
        // 0.4.
        for (int i = 0; i < 6; i++) {
            double score = i < 3 ? 0.9 : 0.4;
            StatisticsField field = new StatisticsField.Builder().name("city").value("Paris").score(score).build();
            List<ResultType> types = i < 3 || i == 5 ? Collections.singletonList(ResultType.TP) : Arrays.asList(ResultType.FP, ResultType.FN);
            // The same field object stands as both extracted and gold value.
            evaluated.add(new IeDocumentResult("doc" + i, Collections.singletonList(new FieldResult(field, field, types))));
        }
        // The models written here are what the accuracy processor reads below.
        new IeEstimatedAccuracyStatisticsPrinter().print(evaluated, out.resolve("models"));
        List<Element.ElementDescriptor> fields = Collections.singletonList(
                Field.descriptor().setName("city").setValue("Rome").setScore(0.8).setBegin(0).setEnd(4));
        AutoMLIeDocument extracted = new AutoMLIeDocument.Builder().id("rome.txt").text("Rome").descriptors(fields).build();
        new MapScoreToEstimatedAccuracyIeProcessor(out.resolve("models")).process(extracted);
        // get returns null if the processor added no "estimated-accuracy" attribute.
        System.out.println("estimated accuracy of 'Rome' (score 0.8): "
                + extracted.findAll(Field.class).get(0).getAttributes().get("estimated-accuracy"));
    }
}
