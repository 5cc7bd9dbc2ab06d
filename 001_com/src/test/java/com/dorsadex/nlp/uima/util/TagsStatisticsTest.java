/*
 * Checks per-tag evaluation statistics. TagsStatistics groups EvaluationFieldResult rows or chunk
 * maps by tag and counts extracted, gold and correct entries. From those counts it derives
 * precision, recall and F1, and it computes area and error measures from (score, gold tag) points
 * with the calculator classes. It writes the rows as tab-separated text with CRLF line ends and
 * reads them back to average several folds. The remaining tests check the calculators, ChunkUtils
 * and ElementStatisticsUtils on small inputs whose expected values are worked out alongside.
 */
package com.dorsadex.nlp.uima.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.nlp.uima.util.calc.ConfusionMatrixUtils;
import com.dorsadex.nlp.uima.util.calc.MSECalculator;
import com.dorsadex.nlp.uima.util.calc.RocAucCalculator;
import com.dorsadex.nlp.uima.util.calc.RpcAucCalculator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TagsStatisticsTest {

    private static final String HEADER = "TAG\tEXTRACTED\tGOLD\tCORRECT\tPRECISION\tRECALL\tF1\tPRC_AUC"
            + "\tRPC_OVER_80_AUC\tRPC_OVER_90_AUC\tROC_AUC\tMSE";

    /**
     * Tag A gets two extractions, two gold entries and one match, so its precision and recall are
     * both 0.5; tag B has one correct extraction and no score.
     */
    private static List<EvaluationFieldResult> results() {
        return Arrays.asList(
                new EvaluationFieldResult().setName("total").setExtracted("A").setGold("A").setScores("A", 0.9),
                new EvaluationFieldResult().setName("total").setExtracted("A").setGold("O").setScores("A", 0.4),
                new EvaluationFieldResult().setName("total").setExtracted("O").setGold("A").setScores("O", -1.0),
                // no score for the extracted tag counts as 0
                new EvaluationFieldResult().setName("date").setExtracted("B").setGold("B"));
    }

    @Test
    void fieldResultsGiveOneTsvRowPerTag() throws IOException {
        TagsStatistics statistics = new TagsStatistics(results());
        String[] lines = statistics.getStatisticsAsString().split("\r\n");

        assertEquals(HEADER, lines[0]);
        // Only the first 24 characters are compared: the counts, the ratios and the PRC area. The
        // remaining floating columns are checked one by one below.
        assertEquals("A\t2\t2\t1\t0.5\t0.5\t0.5\t1.0\t", lines[1].substring(0, 24));
        TagStatisticsDto a = statistics.getStatistics().get(0);
        // points (0.9, A) and (0.4, O): one precision-1.0 step over the whole recall range
        assertEquals(0.2, a.getRpcOver80Auc(), 1e-9);
        // With precision 1.0 over the whole recall range, the area above a threshold t is 1 - t:
        // 0.2 for 0.8 and 0.1 for 0.9.
        assertEquals(0.1, a.getRpcOver90Auc(), 1e-9);
        assertEquals(1.0, a.getRocAuc());
        // MSE squares the distance from 1 for the gold-A point at 0.9 and from 0 for the O point
        // at 0.4: (0.01 + 0.16) / 2.
        assertEquals((0.01 + 0.16) / 2, a.getMse(), 1e-9);
        // B has no score, so every area column is 0.0, and its score of 0 against gold B gives an
        // MSE of (1 - 0)² = 1.0.
        assertEquals("B\t1\t1\t1\t1.0\t1.0\t1.0\t0.0\t0.0\t0.0\t0.0\t1.0", lines[2]);
        assertEquals(3, lines.length);
        String total = statistics.getTotalStatsAsString().split("\r\n")[1];
        // The total row sums the counts over tags: 2 + 1 extracted, 2 + 1 gold and 1 + 1 correct,
        // so its precision 2/3 starts with 0.66.
        assertEquals("Total\t3\t3\t2", total.substring(0, total.indexOf("\t0.66")));
    }

    @Test
    void writtenStatisticsAreReadBackAndAveraged(@TempDir Path dir) throws IOException {
        File first = dir.resolve("fold1.tsv").toFile();
        File second = dir.resolve("fold2.tsv").toFile();
        TagsStatistics.writeCSV(first, new TagsStatistics(results()).getStatistics());
        // The constructor arguments read as tag, extracted, gold and correct, which matches the
        // averaged precision below: (1 + 2) / (2 + 8) = 0.3.
        TagsStatistics.writeCSV(second, Arrays.asList(new TagStatisticsDto("A", 8, 4, 2).setRocAuc(0.5)));

        List<TagStatisticsDto> read = TagsStatistics.parseAverageEvaluationResults(first);
        // A written file reads back into rows equal to the originals, so every written column
        // parses back to an equal value.
        assertEquals(new TagsStatistics(results()).getStatistics(), read);

        List<TagStatisticsDto> average = TagsStatistics.calculateAverageTagsStatistics(Arrays.asList(first, second));
        assertEquals("A", average.get(0).getTag());
        // counts are summed and the ratios computed from the sums: 3 correct of 10 extracted
        assertEquals(0.3, average.get(0).getPrecision(), 1e-9);
        // ROC AUC is averaged rather than summed: (1.0 + 0.5) / 2 = 0.75.
        assertEquals(0.75, average.get(0).getRocAuc(), 1e-9);
        // B occurs only in the first fold and is still kept, which makes two rows.
        assertEquals(2, average.size());
        String csv = TagsStatistics.calculateAverageTagsStatisticsCSV(Arrays.asList(first.getPath(), second.getPath()));
        assertEquals(HEADER, csv.split("\r\n")[0]);
    }

    @Test
    void chunkMapsAndConfidencesAreCountedPerTag() {
        Map<String, String> extracted = new LinkedHashMap<>();
        extracted.put("0:1", "A");
        extracted.put("4:4", "B");
        extracted.put("6:6", "A");
        Map<String, String> gold = new LinkedHashMap<>();
        gold.put("0:1", "A");
        gold.put("2:3", "B");
        // Confidences are indexed by position, and a chunk key start:end covers positions start
        // through end inclusive; for example, 0:1 averages 0.8 and 0.6 to 0.7.
        List<Double> confidences = Arrays.asList(0.8, 0.6, 0.1, 0.3, 0.9, 0.0, 0.5);

        TagsStatistics statistics = new TagsStatistics();
        statistics.addStatistics(extracted, gold, confidences);
        List<TagStatisticsDto> rows = statistics.getStatistics();
        // A is extracted at 0:1 and 6:6 but is gold only at 0:1, giving one correct. B is
        // extracted at 4:4 but gold at 2:3, and spans that differ never match.
        assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(rows.get(0).getExtracted(), rows.get(0).getGold(), rows.get(0).getCorrect()));
        assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(rows.get(1).getExtracted(), rows.get(1).getGold(), rows.get(1).getCorrect()));
        // tag A: (0.7, A) for the gold chunk and (0.5, O) for the extra one; MSE = (0.09 + 0.25) / 2
        assertEquals(0.17, rows.get(0).getMse(), 1e-9);
        // The gold chunk at 0.7 outranks the extra chunk at 0.5, so ROC AUC is 1.0.
        assertEquals(1.0, rows.get(0).getRocAuc(), 1e-9);

        assertEquals(0.65, ChunkUtils.getAverageChunkScore(Arrays.asList(0.2, 0.4, 0.9), "1:2"), 1e-9);
        // A chunk reaching past the end of the score list, position 2 of a two-element list, gives
        // null from the average and an empty score list instead of an exception.
        assertNull(ChunkUtils.getAverageChunkScore(Arrays.asList(0.2, 0.4), 1, 2));
        assertEquals(0, ChunkUtils.getChunkScores(Arrays.asList(0.2, 0.4), "1:2").size());
    }

    @Test
    void precisionRecallAreaCountsTiedScoresAsOneStep() {
        List<Pair<Double, String>> points = new ArrayList<>(Arrays.asList(Pair.of(0.5, "A"), Pair.of(0.5, "O"),
                Pair.of(0.5, "O"), Pair.of(0.5, "O"), Pair.of(0.9, "A")));
        // Sorted by score, 0.9 gives recall 0.5 at precision 1.0, and the tied 0.5 group adds a
        // single step to recall 1.0 at precision 2/5; the trapezoids sum to 0.5 × 1.0 + 0.5 × (1.0
        // + 0.4) / 2 = 0.85.
        assertEquals(0.85, RpcAucCalculator.calculate(points, "A"), 1e-9);
        // Only precision above 0.8 counts, measured from 0.8. The first step gives 0.5 × 0.2 =
        // 0.1. On the falling segment precision stays above 0.8 for 0.5 × 0.2 / 0.6 of recall,
        // which forms a triangle of height 0.2.
        assertEquals(0.1 + 0.04 * 0.5 / 0.6 / 2, RpcAucCalculator.calculate(points, "A", 0.8), 1e-9);
        // precision first above, then below the threshold
        List<Pair<Double, String>> falling = new ArrayList<>(Arrays.asList(Pair.of(0.1, "O"), Pair.of(0.2, "A"),
                Pair.of(0.3, "O"), Pair.of(0.9, "A")));
        // After the drop to precision 0.5 at recall 0.5, precision climbs to 2/3 at recall 1.0 and
        // passes 0.6 along that step. This leaves a triangle of height 2/3 - 0.6, with its base
        // taken as that share of the 0.5 recall width.
        double triangle = (2.0 / 3 - 0.6) * (2.0 / 3 - 0.6) * 0.5 / (2.0 / 3 - 0.5) / 2;
        // The first step, at precision 1.0, adds 0.5 × (1.0 - 0.6).
        assertEquals(triangle + 0.5 * (1.0 - 0.6), RpcAucCalculator.calculate(falling, "A", 0.6), 1e-9);
        // only positives: no area
        assertEquals(0.0, RpcAucCalculator.calculate(new ArrayList<>(Arrays.asList(Pair.of(0.3, "A"))), "A"));
        // A blank tag is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> RpcAucCalculator.calculate(points, " "));
    }

    @Test
    void rocAucMseAndConfusionCounts() {
        // ROC AUC is 1.0 when the positive outranks the negative, 0.0 when the order is reversed,
        // and 0.5 for a tie.
        assertEquals(1.0, RocAucCalculator.calculate(new ArrayList<>(Arrays.asList(Pair.of(0.4, "O"), Pair.of(0.9, "A"))), "A"));
        assertEquals(0.0, RocAucCalculator.calculate(new ArrayList<>(Arrays.asList(Pair.of(0.9, "O"), Pair.of(0.4, "A"))), "A"));
        assertEquals(0.5, RocAucCalculator.calculate(new ArrayList<>(Arrays.asList(Pair.of(0.5, "O"), Pair.of(0.5, "A"))), "A"));
        // The error is (1 - 0.8)² for the A point and (0 - 0.3)² for the O point, so (0.04 + 0.09)
        // / 2 = 0.065; an empty list gives 0.0.
        assertEquals(0.065, MSECalculator.calculate(Arrays.asList(Pair.of(0.8, "A"), Pair.of(0.3, "O")), "A"), 1e-9);
        assertEquals(0.0, MSECalculator.calculate(new ArrayList<>(), " "));

        // With no counts, precision defaults to 1.0 and recall to 0.0; the rates below are 3 / (3
        // + 1) and 1 / (1 + 3).
        assertEquals(1.0, ConfusionMatrixUtils.precision(0, 0));
        assertEquals(0.0, ConfusionMatrixUtils.recall(0, 0));
        assertEquals(0.75, ConfusionMatrixUtils.truePositiveRate(3, 1));
        assertEquals(0.25, ConfusionMatrixUtils.falsePositiveRate(1, 3));
    }

    @Test
    void elementStatisticsAreReadByColumnPosition(@TempDir Path dir) throws IOException {
        Path csv = dir.resolve("elements.csv");
        Files.write(csv, Arrays.asList("name,tp,tn,fp,fn,precision,recall,f1,accuracy", "amount,8,1,2,0,0.8,1.0,0.89,0.82"),
                StandardCharsets.UTF_8);
        // After the header line, values are taken by column position in the order name, tp, tn,
        // fp, fn, precision, recall, f1, accuracy.
        List<ElementStatistics> statistics = ElementStatisticsUtils.readElementStatistics(csv.toFile());
        ElementStatistics expected = new ElementStatistics("amount").setTp(8).setTn(1).setFp(2).setFn(0)
                .setPrecision(0.8).setRecall(1.0).setF1(0.89).setAccuracy(0.82);
        assertEquals(Arrays.asList(expected), statistics);
        // A missing file throws a RuntimeException instead of returning an empty list.
        assertThrows(RuntimeException.class, () -> ElementStatisticsUtils.readElementStatistics(dir.resolve("none.csv").toFile()));
    }
}
