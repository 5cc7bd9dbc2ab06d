/*
 * Turns evaluated documents into one score-to-accuracy curve per field name. save groups the field
 * results by name, and fitModel builds the curve from that field's extractions. Each curve is then
 * written as JSON and as a CSV chart. The results list is kept as given and read only when save
 * runs.
 */
package com.dorsadex.automl.statistics.pr;

import com.dorsadex.automl.statistics.learner.model.impl.ScoreAccuracyPerFieldInterpolationModel;
import com.dorsadex.automl.statistics.learner.serializer.impl.CommonModelSerializer;
import com.dorsadex.automl.statistics.pr.model.EvaluationDocumentResult;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Estimated-accuracy statistics over evaluated documents: per field name, how often an extraction was correct
 * at each score.
 */
public class EvaluationStatistics {

    public static final String MODEL_FILE_NAME = "score-accuracy-model";
    public static final String ACCURACY_RATE_CHART_FILE_NAME = "accuracy-rate-chart.csv";
    /**
     * The tag for no extraction; results carrying it are left out of the curve.
     */
    private static final String OUTSIDE = "O";
    /**
     * Caps the curve at ten points; fewer extractions give one group each.
     */
    private static final int MAX_POINTS = 10;

    private final List<EvaluationDocumentResult> results;

    public EvaluationStatistics(List<EvaluationDocumentResult> results) {
        this.results = results;
    }

    /**
     * Writes {@code <folder>/<field name>/score-accuracy-model} and {@code accuracy-rate-chart.csv} beside it
     * for every field name.
     */
    public void save(Path folder) throws IOException {
        CommonModelSerializer serializer = new CommonModelSerializer();
        for (Map.Entry<String, List<EvaluationFieldResult>> entry : groupByName().entrySet()) {
            Path fieldFolder = folder.resolve(entry.getKey());
            ScoreAccuracyPerFieldInterpolationModel model = fitModel(entry.getValue());
            // The model is written first because writeToFile creates the field folder, and the
            // chart writer does not.
            serializer.writeToFile(model, fieldFolder.resolve(MODEL_FILE_NAME).toString());
            writeChart(model, fieldFolder.resolve(ACCURACY_RATE_CHART_FILE_NAME));
        }
    }

    private Map<String, List<EvaluationFieldResult>> groupByName() {
        // LinkedHashMap keeps field names in first-seen order; a null name becomes the key "null",
        // so those results share one folder.
        Map<String, List<EvaluationFieldResult>> byName = new LinkedHashMap<>();
        for (EvaluationDocumentResult document : results) {
            for (EvaluationFieldResult result : document.getResults()) {
                byName.computeIfAbsent(String.valueOf(result.getName()), k -> new ArrayList<>()).add(result);
            }
        }
        return byName;
    }

    /**
     * Extractions (extracted tag not O, with a score) are sorted by score and split into up to ten groups of
     * equal size; each group gives one point: its mean score and the share of extractions whose tag equals the
     * gold tag.
     */
    static ScoreAccuracyPerFieldInterpolationModel fitModel(List<EvaluationFieldResult> fieldResults) {
        List<EvaluationFieldResult> extractions = new ArrayList<>();
        for (EvaluationFieldResult result : fieldResults) {
            // Null and NaN scores are dropped before sorting; comparingDouble would throw on
            // unboxing a null.
            if (result.getExtracted() != null && !OUTSIDE.equals(result.getExtracted()) && result.getExtractedScore() != null
                    && !result.getExtractedScore().isNaN()) {
                extractions.add(result);
            }
        }
        extractions.sort(Comparator.comparingDouble(EvaluationFieldResult::getExtractedScore));
        List<Double> scores = new ArrayList<>();
        List<Integer> correct = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        // No extractions means zero groups and an empty model, whose chart holds only its header.
        int groups = Math.min(MAX_POINTS, extractions.size());
        for (int g = 0; g < groups; g++) {
            // With 25 extractions the bounds g·25/10 are 0, 2, 5, 7, 10, 12, 15, 17, 20, 22, 25,
            // giving groups of 2 and 3; a group is never empty because there are at least as many
            // extractions as groups.
            List<EvaluationFieldResult> group = extractions.subList(g * extractions.size() / groups, (g + 1) * extractions.size() / groups);
            double meanScore = group.stream().mapToDouble(EvaluationFieldResult::getExtractedScore).average().orElse(0);
            // Objects.equals counts a result as correct only on equal tags, so a null gold tag
            // never matches the non-null extracted tag.
            int groupCorrect = (int) group.stream().filter(r -> Objects.equals(r.getExtracted(), r.getGold())).count();
            int last = scores.size() - 1;
            // The stored score is unboxed and compared as a double. A tie folds the group's counts
            // into the previous point, so the scores stay strictly increasing.
            if (last >= 0 && scores.get(last) == meanScore) {
                // equal scores make one point
                correct.set(last, correct.get(last) + groupCorrect);
                counts.set(last, counts.get(last) + group.size());
            } else {
                scores.add(meanScore);
                correct.add(groupCorrect);
                counts.add(group.size());
            }
        }
        List<Double> accuracies = new ArrayList<>();
        for (int i = 0; i < scores.size(); i++) {
            // Accuracy is pooled over merged groups: 2 of 3 plus 3 of 3 gives 5/6, not the mean of
            // the two shares.
            accuracies.add(correct.get(i) / (double) counts.get(i));
        }
        return new ScoreAccuracyPerFieldInterpolationModel(scores, accuracies);
    }

    private static void writeChart(ScoreAccuracyPerFieldInterpolationModel model, Path file) throws IOException {
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
             CSVPrinter printer = new CSVPrinter(writer, CSVFormat.RFC4180.withHeader("SCORE", "ACCURACY"))) {
            for (int i = 0; i < model.getScores().size(); i++) {
                printer.printRecord(model.getScores().get(i), model.getAccuracies().get(i));
            }
        }
    }
}
