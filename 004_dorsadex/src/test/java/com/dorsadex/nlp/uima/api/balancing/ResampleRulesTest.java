/*
 * Writes a four-line LibLinear training file, then balances it in place twice and checks its lines
 * after each run. The first run has no resampling configuration and the second oversamples at
 * ratio 1.0. Input and output share one path, so the second run reads what the first run wrote.
 */
package com.dorsadex.nlp.uima.api.balancing;

import com.dorsadex.nlp.uima.api.balancing.resample.ResampleConfiguration;
import com.dorsadex.nlp.uima.liblinear.LibLinearBalancer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Resampling branches: oversampling copies minority lines; without a configuration the file is
 * written back as it was.
 */
class ResampleRulesTest {

    /**
     * Outcome 1 has one line and outcome 2 has three, so 1 is the minority. The label is the first
     * space-separated token of each line.
     */
    private static final List<String> DATA = Arrays.asList("1 1:1 2:1", "2 1:1 3:0.5", "2 1:1 3:2", "2 1:1 4:1");

    @TempDir
    File tmp;

    @Test
    void oversamplesTheMinorityAndKeepsTheFileWithoutConfiguration() throws Exception {
        File file = new File(tmp, "training-data.liblinear");
        Files.write(file.toPath(), DATA, StandardCharsets.UTF_8);
        new LibLinearBalancer().balance(file.getPath(), file.getPath());
        assertEquals(DATA, Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));

        ResampleConfiguration oversample = new ResampleConfiguration();
        oversample.setMode(ResampleConfiguration.OVERSAMPLE);
        oversample.setRatio(1.0);
        new LibLinearBalancer(oversample).balance(file.getPath(), file.getPath());
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // The original four lines stay first and copies of the minority line are appended. At
        // ratio 1.0 two copies bring outcome 1 to three lines, level with outcome 2's three.
        assertEquals(DATA, lines.subList(0, 4));
        assertEquals(Arrays.asList("1 1:1 2:1", "1 1:1 2:1"), lines.subList(4, 6));
        assertEquals(6, lines.size());
    }
}
