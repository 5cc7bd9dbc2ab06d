/*
 * Builds per-tag extraction statistics from labelled results. add takes field-level results, and
 * addStatistics takes chunk maps plus confidences. Both update the same counters and the per-tag
 * lists of (score, gold label) points, with "O" standing for no tag. getStatistics and
 * getTotalStatsAsString turn that shared state into TagStatisticsDto rows, using outside
 * calculators for the curve scores. A tag must pass through registerTag before points are added
 * for it, because that is where its point list is created. Static helpers write and read
 * tab-separated files headed by headers(), and average per-tag rows across several such files.
 */
package com.dorsadex.nlp.uima.util;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Multiset;
import com.google.common.io.Files;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.nlp.uima.util.calc.MSECalculator;
import com.dorsadex.nlp.uima.util.calc.RocAucCalculator;
import com.dorsadex.nlp.uima.util.calc.RpcAucCalculator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.lang3.tuple.Pair;

public class TagsStatistics {

    /**
     * The same constants name the header on write and the lookups in
     * TagStatisticsDto.fromCSVRecord, so files written here read back column for column.
     */
    public static final String COLUMN_PRECISION = "PRECISION";
    public static final String COLUMN_RECALL = "RECALL";
    public static final String COLUMN_F1 = "F1";
    public static final String COLUMN_EXTRACTED = "EXTRACTED";
    public static final String COLUMN_GOLD = "GOLD";
    public static final String COLUMN_CORRECT = "CORRECT";
    public static final String COLUMN_TAG = "TAG";
    public static final String COLUMN_RPC_AUC = "PRC_AUC";
    public static final String COLUMN_RPC_OVER_80_AUC = "RPC_OVER_80_AUC";
    public static final String COLUMN_RPC_OVER_90_AUC = "RPC_OVER_90_AUC";
    public static final String COLUMN_ROC_AUC = "ROC_AUC";
    public static final String COLUMN_MSE = "MSE";

    /**
     * A sorted set, so rows come out in alphabetical tag order.
     */
    private Set<String> tags = new TreeSet<>();
    /**
     * Multisets give each tag's occurrence count, and count returns 0 for a tag never added.
     */
    private Multiset<String> extractedSpanCounter = HashMultiset.create();
    private Multiset<String> goldSpanCounter = HashMultiset.create();
    private Multiset<String> correctSpanCounter = HashMultiset.create();
    /**
     * Each registered tag maps to the list of (score, true gold label) points that the calculators
     * read.
     */
    private Map<String, List<Pair<Double, String>>> curvePoints = new HashMap<>();

    public TagsStatistics() {
    }

    public TagsStatistics(Collection<EvaluationFieldResult> evaluationFieldResults) {
        this.add(evaluationFieldResults);
    }

    /**
     * Only non-"O" labels are registered and counted. The correct counter also gains "O" entries
     * when both labels are "O", but add never registers "O", so those entries reach no row.
     */
    public void add(Collection<EvaluationFieldResult> evaluationFieldResults) {
        evaluationFieldResults
                .forEach(res -> {
                    if (!"O".equals(res.getExtracted())) {
                        this.registerTag(res.getExtracted());
                        extractedSpanCounter.add(res.getExtracted());
                    }
                    if (!"O".equals(res.getGold())) {
                        this.registerTag(res.getGold());
                        goldSpanCounter.add(res.getGold());
                    }
                    if (res.getGold().equals(res.getExtracted())) {
                        correctSpanCounter.add(res.getGold());
                    }

                    // Runs after registration, so the extracted tag's list already exists.
                    this.addExtractedPoint(res);
                });
    }

    private void registerTags(Collection<String> tags) {
        for (String tag : tags) {
            registerTag(tag);
        }
    }

    /**
     * Both maps go from chunk id to tag and share ids. An id's text before the first ':' must
     * parse as an integer, because the second pass compares it against the chunk-score keys.
     */
    public void addStatistics(Map<String, String> extractedChunks,
                              Map<String, String> goldChunks,
                              List<Double> confidences) {
        registerTags(extractedChunks.values());
        registerTags(goldChunks.values());
        extractedSpanCounter.addAll(extractedChunks.values());
        goldSpanCounter.addAll(goldChunks.values());

        final Set<Integer> processedChunks = new HashSet<>();
        // A gold chunk with a matching extracted id scores under addChunkPoint's rules; a gold
        // chunk with no match is treated as extracted "O".
        goldChunks.forEach((id, tag) -> {
            final String extractedTag = extractedChunks.get(id);
            final Map<Integer, Double> chunkScores = ChunkUtils.getChunkScores(confidences, id);
            // Records the chunk-score keys, so the second pass skips extracted-only chunks whose
            // leading number was already scored.
            processedChunks.addAll(chunkScores.keySet());
            // Mean of the chunk's scores, or 0 when ChunkUtils returns none.
            final double averageChunkScore = chunkScores.values().stream().mapToDouble(c -> c)
                    .average().orElse(0);

            if (extractedTag != null) {
                addChunkPoint(extractedTag, tag, averageChunkScore);
                if (tag.equals(extractedTag)) {
                    correctSpanCounter.add(tag);
                }

            } else {
                addChunkPoint("O", tag, averageChunkScore);
            }
        });

        // extracted chunks with no gold counterpart and no overlap with an already scored chunk
        extractedChunks.forEach((id, tag) -> {
            // For example, id "12:15" parses to 12 and is skipped if 12 was already processed.
            if (!goldChunks.containsKey(id) && !processedChunks.contains(Integer.valueOf(id.split(":")[0]))) {
                final double averageChunkScore = ChunkUtils.getAverageChunkScore(confidences, id);
                addChunkPoint(tag, "O", averageChunkScore);
            }
        });
    }

    /**
     * Idempotent: the point list is created only on first sight, so repeated calls keep earlier
     * points.
     */
    private void registerTag(String tag) {
        tags.add(tag);
        if (!curvePoints.containsKey(tag)) {
            curvePoints.put(tag, Lists.newArrayList());
        }
    }

    /**
     * A wrong, non-"O" extraction files the point under the extracted tag with the true label. For
     * example, extracted PER with gold ORG adds (s, "ORG") to PER's list. Correct or missed chunks
     * go under the gold tag.
     */
    private void addChunkPoint(final String extracted, final String gold, final double extractionScore) {
        if (!gold.equals(extracted) && !"O".equalsIgnoreCase(extracted)) {
            curvePoints.get(extracted).add(Pair.of(extractionScore, gold));
        } else {
            curvePoints.get(gold).add(Pair.of(extractionScore, gold));
        }
    }

    /**
     * A missing score counts as 0; an "O" extraction adds no point, so in this path a missed gold
     * span leaves no curve point.
     */
    private void addExtractedPoint(EvaluationFieldResult evaluationFieldResult) {
        Double extractionScore = evaluationFieldResult.getExtractedScore();

        if (!"O".equals(evaluationFieldResult.getExtracted())) {
            curvePoints.get(evaluationFieldResult.getExtracted())
                    .add(Pair.of(extractionScore != null ? extractionScore : 0d, evaluationFieldResult.getGold()));
        }
    }

    public String getStatisticsAsString() {
        return toCSV(getStatistics());
    }


    /**
     * One row per registered tag: counts come from the multisets, and each curve score comes from
     * that tag's own point list.
     */
    public List<TagStatisticsDto> getStatistics() {
        final List<TagStatisticsDto> dtos = new ArrayList<>();
        for (String tag : tags) {
            final int extractedCount = extractedSpanCounter.count(tag);
            final int goldCount = goldSpanCounter.count(tag);
            final int correctCount = correctSpanCounter.count(tag);

            dtos.add(new TagStatisticsDto(tag, extractedCount, goldCount, correctCount)
                    .setRpcAuc(RpcAucCalculator.calculate(curvePoints.get(tag), tag))
                    .setRpcOver80Auc(RpcAucCalculator.calculate(curvePoints.get(tag), tag, 0.8))
                    .setRpcOver90Auc(RpcAucCalculator.calculate(curvePoints.get(tag), tag, 0.9))
                    .setRocAuc(RocAucCalculator.calculate(curvePoints.get(tag), tag))
                    .setMse(MSECalculator.calculate(curvePoints.get(tag), tag))
            );
        }
        return dtos;
    }

    /**
     * Counts are summed over all tags, so the Total precision is micro-averaged. The whole map of
     * point lists goes to the calculators' multi-tag overloads.
     */
    public String getTotalStatsAsString() {
        int extractedCount = 0;
        int goldCount = 0;
        int correctCount = 0;
        final Map<String, List<Pair<Double, String>>> curves = new HashMap<>();
        for (String tag : tags) {
            extractedCount += extractedSpanCounter.count(tag);
            goldCount += goldSpanCounter.count(tag);
            correctCount += correctSpanCounter.count(tag);
            curves.put(tag, curvePoints.get(tag));
        }
        final TagStatisticsDto dto = new TagStatisticsDto("Total", extractedCount, goldCount, correctCount)
                .setRpcAuc(RpcAucCalculator.calculate(curves))
                .setRpcOver80Auc(RpcAucCalculator.calculate(curves, 0.8))
                .setRpcOver90Auc(RpcAucCalculator.calculate(curves, 0.9))
                .setRocAuc(RocAucCalculator.calculate(curves))
                .setMse(MSECalculator.calculate(curves));

        return toCSV(dto);
    }

    public static String calculateAverageTagsStatisticsCSV(Collection<String> filePaths) throws IOException {
        // Paths are collected into a set, so a repeated path is read only once.
        return calculateAverageTagsStatisticsCSV(filePaths.stream().map(File::new).collect(Collectors.toSet()));
    }

    public static String calculateAverageTagsStatisticsCSV(Iterable<File> filesToCompile) throws IOException {
        return toCSV(calculateAverageTagsStatistics(filesToCompile));
    }

    /**
     * Each file's first line is its header. Rows are grouped by tag in a sorted multimap and
     * averaged per tag, so a tag absent from some files is averaged only over the files that
     * contain it.
     */
    public static List<TagStatisticsDto> calculateAverageTagsStatistics(Iterable<File> filesToCompile) throws IOException {
        final Multimap<String, TagStatisticsDto> dtoMap = MultimapBuilder.treeKeys().linkedListValues().build();
        for (File file : filesToCompile) {
            try (final CSVParser parser = new CSVParser(new FileReader(file), CSVFormat.TDF.withHeader())) {
                parser.forEach(record -> {
                    final TagStatisticsDto dto = TagStatisticsDto.fromCSVRecord(record);
                    dtoMap.put(dto.getTag(), dto);
                });
            }
        }

        return dtoMap.keySet().stream()
                .map(tag -> TagStatisticsDto.average(dtoMap.get(tag), tag))
                .collect(Collectors.toList());
    }

    public static String toCSV(TagStatisticsDto statistics) {
        return toCSV(Collections.singletonList(statistics));
    }

    /**
     * A header line precedes the rows; an IOException yields an empty string rather than
     * propagating.
     */
    public static String toCSV(List<TagStatisticsDto> statisticsList) {
        try (final StringWriter writer = new StringWriter()) {
            writeCSV(writer, statisticsList);
            return writer.toString();

        } catch (IOException e) {
            return "";
        }
    }

    public static void writeCSV(File file, List<TagStatisticsDto> statisticsList) throws IOException {
        // Writes the file as UTF-8.
        try (final Writer writer = com.google.common.io.Files.newWriter(file, StandardCharsets.UTF_8)) {
            writeCSV(writer, statisticsList);
        }
    }

    public static void writeCSV(Appendable appendable, List<TagStatisticsDto> statisticsList) throws IOException {
        // Header columns come from headers(), matching the order of each row printed by
        // TagStatisticsDto.print.
        try (final CSVPrinter printer = new CSVPrinter(appendable, CSVFormat.TDF.withHeader(headers()))) {
            for (TagStatisticsDto stats : statisticsList) {
                stats.print(printer);
            }
        }
    }

    /**
     * Reads each row of a UTF-8 file into a DTO as it stands, without grouping or averaging.
     */
    public static List<TagStatisticsDto> parseAverageEvaluationResults(File statisticsFile) throws IOException {
        final ArrayList<TagStatisticsDto> averageStatistics = Lists.newArrayList();
        try (final BufferedReader reader = com.google.common.io.Files.newReader(statisticsFile, StandardCharsets.UTF_8);
             final CSVParser parser = new CSVParser(reader, CSVFormat.TDF.withHeader())) {
            parser.forEach(r -> averageStatistics.add(TagStatisticsDto.fromCSVRecord(r)));
        }
        return averageStatistics;
    }

    /**
     * Must stay in the same order as TagStatisticsDto.toRecordValues.
     */
    public static String[] headers() {
        return new String[]{
                COLUMN_TAG, COLUMN_EXTRACTED, COLUMN_GOLD, COLUMN_CORRECT,
                COLUMN_PRECISION, COLUMN_RECALL, COLUMN_F1,
                COLUMN_RPC_AUC, COLUMN_RPC_OVER_80_AUC, COLUMN_RPC_OVER_90_AUC,
                COLUMN_ROC_AUC, COLUMN_MSE
        };
    }
}
