/*
 * Builds LibLinear and Vowpal Wabbit training files from the shared fixture, then rebalances them
 * in place. The first test uses a ResampleConfiguration given as JSON. The second uses IE
 * undersampling driven by a model trained on the same data. Each rebalancer rewrites the
 * training-data file and keeps its input beside it with an -unbalanced suffix, and the assertions
 * compare the two.
 */
package com.dorsadex.vds.nlp.rebalancing;

import com.dorsadex.nlp.uima.api.writer.UnifiedTrainingFiles;
import com.dorsadex.nlp.uima.liblinear.LibLinearStringOutcomeClassifierBuilder;
import com.dorsadex.nlp.uima.vowpal.ConvertJson2VowpalProcessor;
import com.dorsadex.vds.nlp.liblinear.ConvertJson2LibLinearProcessor;
import com.dorsadex.vds.nlp.rebalancing.undersampling.LiblinearIeUndersamplingTrainingSetRebalancer;
import com.dorsadex.vds.nlp.rebalancing.undersampling.VowpalWabbitIeUndersamplingTrainingSetRebalancer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Rebalancing a training set in place (resample configuration, IE undersampling).
 */
class RebalanceTrainingSetJobTest {

    private static final String UNDERSAMPLE = "{\"@type\":\"com.dorsadex.nlp.uima.api.balancing.resample.ResampleConfiguration\","
            + "\"mode\":\"UNDERSAMPLE\",\"ratio\":1.0,\"seed\":7}";

    @TempDir
    File tmp;

    @Test
    void rebalancesLiblinearAndVowpalTrainingSets() throws Exception {
        String list = new File(UnifiedTrainingFiles.write(new File(tmp, "fe")), "unified.training").getPath();
        File liblinear = new File(tmp, "liblinear");
        new ConvertJson2LibLinearProcessor.Builder().modelFolder(liblinear.getPath()).featureSource(list).build().process();
        File vw = new File(tmp, "vw");
        new ConvertJson2VowpalProcessor.Builder().multiClassClassification(true).modelFolder(vw.getPath()).featureSource(list)
                .build().process();

        // Both rebalancers get only the model folder and read the training file the converter left
        // there.
        LibLinearTrainingSetRebalancer.builder().withModelDir(liblinear.getPath()).withRebalanceConfig(UNDERSAMPLE).build().process();
        VowpalWabbitTrainingSetRebalancer.builder().withModelDir(vw.getPath()).withRebalanceConfig(UNDERSAMPLE).build().process();

        // 6 amount, 6 date, 16 O -> 6 of each; the input is kept as backup.
        List<String> balanced = lines(new File(liblinear, "training-data.liblinear"));
        // Six lines each of amount, date and O give 18 lines.
        assertEquals(18, balanced.size());
        // Label 3 is the O outcome. The trailing space keeps the prefix from matching longer
        // labels.
        assertEquals(6, count(balanced, "3 "));
        assertEquals(28, lines(new File(liblinear, "training-data.liblinear-unbalanced")).size());
        // Every balanced line also appears in the backup, so undersampling only removes lines.
        assertTrue(lines(new File(liblinear, "training-data.liblinear-unbalanced")).containsAll(balanced));
        assertEquals("1 1:1 2:1 3:5", balanced.get(0));
        List<String> balancedVw = lines(new File(vw, "training-data.vw"));
        assertEquals(18, balancedVw.size());
        assertEquals(6, count(balancedVw, "3 |"));
        // The converter wrote 5 here; the rebalanced file shows 5.0, so lines are written out
        // again rather than copied byte for byte.
        assertEquals("1 | 1 2:5.0", balancedVw.get(0));
    }

    @Test
    void ieUndersamplingDropsRepeatedNegativesAndKeepsThePositives() throws Exception {
        String list = new File(UnifiedTrainingFiles.write(new File(tmp, "fe")), "unified.training").getPath();
        File model = new File(tmp, "model");
        new ConvertJson2LibLinearProcessor.Builder().modelFolder(model.getPath()).featureSource(list).build().process();
        // Trains a classifier in its own model folder with options -s 1 -c 1. The IE rebalancers
        // read that model, while they rebalance a separate, freshly converted copy of the data.
        new LibLinearStringOutcomeClassifierBuilder().trainClassifier(model, "-s", "1", "-c", "1");
        File liblinear = new File(tmp, "liblinear");
        new ConvertJson2LibLinearProcessor.Builder().modelFolder(liblinear.getPath()).featureSource(list).build().process();
        File vw = new File(tmp, "vw");
        new ConvertJson2VowpalProcessor.Builder().multiClassClassification(true).modelFolder(vw.getPath()).featureSource(list)
                .build().process();

        // The model folder comes first and the folder to rebalance second.
        new LiblinearIeUndersamplingTrainingSetRebalancer(model.toPath(), liblinear.toPath(), 1.0, 2).process();
        new VowpalWabbitIeUndersamplingTrainingSetRebalancer(model.toPath(), vw.toPath(), 1.0, 2).process();

        List<String> balanced = lines(new File(liblinear, "training-data.liblinear"));
        assertEquals(28, lines(new File(liblinear, "training-data.liblinear-unbalanced")).size());
        // Only two distinct negative lines exist; positives are all kept.
        assertEquals(12, balanced.size() - count(balanced, "3 "));
        assertTrue(count(balanced, "3 ") <= 2, balanced.toString());
        List<String> balancedVw = lines(new File(vw, "training-data.vw"));
        assertEquals(12, balancedVw.size() - count(balancedVw, "3 |"));
        // The same limit holds for the Vowpal output, where negative lines start with "3 |".
        assertTrue(count(balancedVw, "3 |") <= 2, balancedVw.toString());
    }

    private static long count(List<String> lines, String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).count();
    }

    private static List<String> lines(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }
}
