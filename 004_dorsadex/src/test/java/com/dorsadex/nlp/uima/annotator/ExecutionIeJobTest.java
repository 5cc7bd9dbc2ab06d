/*
 * Runs the IE execution processor with a model trained by the shared fixture and checks the chunk
 * it adds to a fresh document. The second test also builds a checker model. It reads the fixture's
 * unified training instances and turns each into a checker instance carrying BIESO scores and a
 * correct or incorrect outcome. These are converted to liblinear format, and a classifier is
 * trained and packaged before execution runs again with the checker applied. Processors are always
 * initialised through the lifecycle executor before process and destroyed after it.
 */
package com.dorsadex.nlp.uima.annotator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.automl.checkermodel.CheckerModelResult;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.api.writer.UnifiedFeatureGsonFieldNamePolicy;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstance;
import com.dorsadex.nlp.uima.liblinear.CheckerModelDataToLiblinearConverter;
import com.dorsadex.nlp.uima.liblinear.LibLinearStringOutcomeClassifierBuilder;
import com.dorsadex.nlp.uima.util.checker.BiesoScores;
import com.dorsadex.vds.nlp.liblinear.ConvertJson2LibLinearProcessor;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Running a trained IE model on a document gives scored chunks with their data values. A checker
 * model trained on the BIESO scores confirms the extracted chunk.
 */
class ExecutionIeJobTest {

    /**
     * JUnit injects a new temporary folder for each test method.
     */
    @TempDir
    Path folder;

    @Test
    void executionAddsTheTotalChunkWithScoreAndValue() throws Exception {
        File jar = IeTrainingFixture.trainTotalModel(folder);
        ExecutionIeFeatureExtractionProcessor<Content, Token, Chunk> processor =
                new ExecutionIeFeatureExtractionProcessor.Builder<>(Content.class, Token.class, Chunk.class)
                        .featureExtractors(IeTrainingFixture.featureExtractors())
                        .classifierJarPath(jar.getPath())
                        .fieldInfo(new FieldInfo("total", false, FieldType.TEXT))
                        .build();
        LifecycleEventExecutor.getInstance().executeInit(processor, new HashMap<>());
        AutoMLIeDocument document = IeTrainingFixture.document("run", "Total 64.30 EUR", null);

        processor.process(document);
        processor.destroy();

        List<Chunk> chunks = document.findAll(Chunk.class);
        assertEquals(1, chunks.size());
        assertEquals("total", chunks.get(0).getChunkType());
        // The data value is the amount alone, without the "Total" and "EUR" words around it.
        assertEquals("64.30", chunks.get(0).getDataValue());
        assertTrue(chunks.get(0).getScore() > 0.5, "score " + chunks.get(0).getScore());
    }

    @Test
    void checkerModelTrainedFromConvertedInstancesConfirmsTheChunk() throws Exception {
        Path modelDir = Files.createDirectories(folder.resolve("model"));
        // The model goes into its own subfolder, so unified.training is read from a known place
        // inside it.
        File jar = IeTrainingFixture.trainTotalModel(modelDir);
        // checker training data: the amounts are correct totals, other words incorrect ones
        CheckerModelDataToLiblinearConverter converter = new CheckerModelDataToLiblinearConverter();
        List<String> lines = new ArrayList<>();
        // unified.training lists one feature file per line, and each feature file holds one JSON
        // instance per line.
        for (String featureFile : Files.readAllLines(modelDir.resolve("unified.training"))) {
            for (String json : Files.readAllLines(Path.of(featureFile), StandardCharsets.UTF_8)) {
                UnifiedInstance instance = UnifiedFeatureGsonFieldNamePolicy.GSON.fromJson(json, UnifiedInstance.class);
                boolean total = instance.getOutcome().equals("S-total");
                // Gold totals get a high single score (0.9) and a low outside score (0.1); every
                // other word gets the reverse, 0.3 and 0.7.
                BiesoScores scores = new BiesoScores.Builder("total").single(total ? 0.9 : 0.3).outside(total ? 0.1 : 0.7).build();
                // convert returns an Optional, and only the instances it produces are kept as
                // checker training lines.
                converter.convert(instance, scores, total ? "S-correct" : "S-incorrect")
                        .ifPresent(converted -> lines.add(UnifiedFeatureGsonFieldNamePolicy.GSON.toJson(converted)));
            }
        }
        // After the first two features, the converted instance carries one feature per BIESO
        // outcome of the field, in the order B, I, E, S, O.
        assertEquals(Arrays.asList("B-total", "I-total", "E-total", "S-total", "O"),
                UnifiedFeatureGsonFieldNamePolicy.GSON.fromJson(lines.get(0), UnifiedInstance.class).getFeatures().stream()
                        .skip(2).map(f -> f.getName()).collect(Collectors.toList()));
        Path checkerDir = Files.createDirectories(folder.resolve("checker"));
        Path data = Files.createDirectories(folder.resolve("checker-data"));
        Files.write(data.resolve("checker.fe"), lines, StandardCharsets.UTF_8);
        // The converter reads checker.fe from the data folder and writes liblinear input into the
        // checker folder, which training and packaging then use.
        new ConvertJson2LibLinearProcessor.Builder().modelFolder(checkerDir.toString()).featureSource(data.toString()).build().process();
        LibLinearStringOutcomeClassifierBuilder builder = new LibLinearStringOutcomeClassifierBuilder();
        // In liblinear, "-s 0" selects L2-regularised logistic regression and "-c 10" sets the
        // cost parameter.
        builder.trainClassifier(checkerDir.toFile(), "-s", "0", "-c", "10");
        builder.packageClassifier(checkerDir.toFile());

        ExecutionIeFeatureExtractionProcessor<Content, Token, Chunk> processor =
                new ExecutionIeFeatureExtractionProcessor.Builder<>(Content.class, Token.class, Chunk.class)
                        .featureExtractors(IeTrainingFixture.featureExtractors())
                        .classifierJarPath(jar.getPath())
                        .fieldInfo(new FieldInfo("total", false, FieldType.TEXT))
                        .applyCheckerModel(true)
                        .checkerModelFolder(checkerDir.toString())
                        .build();
        LifecycleEventExecutor.getInstance().executeInit(processor, new HashMap<>());
        AutoMLIeDocument document = IeTrainingFixture.document("run", "Paid 18.40 EUR", null);
        processor.process(document);
        processor.destroy();

        List<CheckerModelResult> verdicts = document.findAll(CheckerModelResult.class);
        assertEquals(1, verdicts.size());
        assertEquals("18.40", verdicts.get(0).getText());
        assertEquals("total", verdicts.get(0).getName());
        // The verdict value is the checker outcome without its "S-" prefix.
        assertEquals("correct", verdicts.get(0).getValue());
    }
}
