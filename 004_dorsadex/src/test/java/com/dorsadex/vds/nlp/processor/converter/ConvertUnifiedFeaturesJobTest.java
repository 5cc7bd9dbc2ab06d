/*
 * Converts the unified feature files from UnifiedTrainingFiles into LibLinear and Vowpal Wabbit
 * training data, and into encoded JSON scaled by either an L2 norm file or a log norm file. Every
 * processor reads the same unified.training list and writes into its own model folder. The
 * assertions then read specific lines back, so the expected line positions depend on the fixture's
 * document and line order.
 */
package com.dorsadex.vds.nlp.processor.converter;

import com.dorsadex.automl.fe.util.FeatureExtractorHashUtils;
import com.dorsadex.nlp.uima.api.writer.UnifiedTrainingFiles;
import com.dorsadex.nlp.uima.datacleansing.ConvertJson2EncodedJsonProcessor;
import com.dorsadex.nlp.uima.vowpal.ConvertJson2VowpalProcessor;
import com.dorsadex.vds.nlp.liblinear.ConvertJson2LibLinearProcessor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Unified feature files become learner input.
 */
class ConvertUnifiedFeaturesJobTest {

    @TempDir
    File tmp;

    @Test
    void convertsUnifiedFilesToLiblinearVowpalAndNormalizedJson() throws IOException {
        // The helper writes the fixture feature files under fe and returns that folder. It holds
        // the unified.training list that every converter takes as its feature source.
        File features = UnifiedTrainingFiles.write(new File(tmp, "fe"));
        String list = new File(features, "unified.training").getPath();

        File liblinear = new File(tmp, "liblinear");
        new ConvertJson2LibLinearProcessor.Builder().modelFolder(liblinear.getPath()).featureSource(list).build().process();
        List<String> lines = lines(new File(liblinear, "training-data.liblinear"));
        // 2 documents x 14 lines; the line flagged skipOnTrain is left out.
        assertEquals(28, lines.size());
        // Each line is an outcome number followed by index:value pairs. Feature 3 carries 5 here,
        // the value the normalization checks below divide or log-scale.
        assertEquals("1 1:1 2:1 3:5", lines.get(0));
        assertEquals("3 1:1 3:4 5:1", lines.get(6));
        // The lookup file ties each numeric label in the training lines to its outcome name.
        assertEquals(Arrays.asList("1 amount", "2 date", "3 O"), lines(new File(liblinear, "outcome-lookup.txt")));
        // Besides the data, the converter is expected to serialize its encoders into the model
        // folder.
        assertTrue(new File(liblinear, "encoders.ser").isFile());

        File vw = new File(tmp, "vw");
        new ConvertJson2VowpalProcessor.Builder().multiClassClassification(true).modelFolder(vw.getPath()).featureSource(list)
                .build().process();
        List<String> vwLines = lines(new File(vw, "training-data.vw"));
        assertEquals(28, vwLines.size());
        // Vowpal lines put the label, then a bar, then the features. A feature with value 1 is
        // written by index alone, with no :value.
        assertEquals("1 | 1 2:5", vwLines.get(0));
        assertEquals("3 | 4 2:4", vwLines.get(6));

        // L2 norm: "len" divided by 2, features without a norm dropped; log norm: sign(x)ln(1+|x|).
        File l2 = new File(tmp, "l2.csv");
        // The L2 file maps feature hashes to norms. "len" has norm 2, so its 5 becomes 2.5;
        // "shape=dd.dd" has norm 1.
        Files.write(l2.toPath(), ("HASH,NORM\n" + FeatureExtractorHashUtils.generateHash("len") + ",2\n"
                + FeatureExtractorHashUtils.generateHash("shape=dd.dd") + ",1\n").getBytes(StandardCharsets.UTF_8));
        File log = new File(tmp, "log.json");
        Files.write(log.toPath(), ("{\"" + FeatureExtractorHashUtils.generateHash("len") + "\":[5.0,6.0]}")
                .getBytes(StandardCharsets.UTF_8));
        File cleansingL2 = new File(tmp, "cleansing-l2");
        new ConvertJson2EncodedJsonProcessor.Builder().modelFolder(cleansingL2.getPath()).featureSource(list)
                .l2NormFile(l2.getPath()).build().process();
        String first = lines(new File(cleansingL2, "features.txt")).get(0);
        assertTrue(first.contains("\"outcome\":\"1\""), first);
        assertTrue(first.contains("{\"name\":\"3\",\"value\":2.5}"), first);
        assertTrue(first.contains("\"fileName\":\"doc1.json\""), first);
        String date = lines(new File(cleansingL2, "features.txt")).get(1);
        // The second line keeps feature 1 at 1.0 and scales feature 3 to 2.5, and no other feature
        // is listed.
        assertTrue(date.contains("\"features\":[{\"name\":\"1\",\"value\":1.0},{\"name\":\"3\",\"value\":2.5}]"), date);

        File cleansingLog = new File(tmp, "cleansing-log");
        new ConvertJson2EncodedJsonProcessor.Builder().modelFolder(cleansingLog.getPath()).featureSource(list)
                .logNormFile(log.getPath()).build().process();
        String logFirst = lines(new File(cleansingLog, "features.txt")).get(0);
        // Log norm of 5 is ln(1+5) ≈ 1.7917595, as a float.
        assertTrue(logFirst.contains("{\"name\":\"3\",\"value\":1.7917595}"), logFirst);
    }

    private static List<String> lines(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }
}
