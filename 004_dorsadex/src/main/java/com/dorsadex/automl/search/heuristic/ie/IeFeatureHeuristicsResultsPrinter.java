/*
 * Writes the statistics held by an IeFeatureResultsAggregator to a CSV file in RFC 4180 format,
 * with a header taken from HeuristicUtils.IE_HEADERS. Each record is one extractor id and feature
 * hash, with its tp and fp counts. Records follow the iteration order of the underlying hash maps.
 * The compressFeatures flag is passed to FeatureFileUtils.createWriter.
 */
package com.dorsadex.automl.search.heuristic.ie;

import com.google.common.collect.Iterables;
import com.dorsadex.automl.search.heuristic.util.HeuristicUtils;
import com.dorsadex.nlp.uima.api.writer.FeatureFileUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class IeFeatureHeuristicsResultsPrinter implements FeatureHeuristicsResultsPrinter {

    private IeFeatureResultsAggregator featureResultsAggregator;
    /**
     * Used by the single-argument constructor, so output is uncompressed unless the flag is set.
     */
    private static final Boolean DEFAULT_COMPRESS_FEATURES = Boolean.FALSE;
    private boolean compressFeatures;

    public IeFeatureHeuristicsResultsPrinter(IeFeatureResultsAggregator featureResultsAggregator) {
        this(featureResultsAggregator, DEFAULT_COMPRESS_FEATURES);
    }

    public IeFeatureHeuristicsResultsPrinter(IeFeatureResultsAggregator featureResultsAggregator,
                                             boolean compressFeatures) {
        this.featureResultsAggregator = featureResultsAggregator;
        this.compressFeatures = compressFeatures;
    }

    @Override
    public void print(Path targetFilePath) throws IOException {
        // Try-with-resources closes the printer and its writer even if a record fails, which also
        // flushes buffered rows.
        try (CSVPrinter printer = new CSVPrinter(
                FeatureFileUtils.createWriter(targetFilePath, compressFeatures),
                CSVFormat.RFC4180.withHeader(Iterables.toArray(HeuristicUtils.IE_HEADERS, String.class)))) {

            final Map<String, AggregatedStats> aggregatedStats = featureResultsAggregator.getFeatureExtractorStats();
            for (Map.Entry<String, AggregatedStats> entry : aggregatedStats.entrySet()) {
                String featureExtractorId = entry.getKey();
                AggregatedStats stats = entry.getValue();

                for (Map.Entry<Long, FeatureStatistics> statsEntry : stats.getFeatureStats().entrySet()) {
                    final Long featureHash = statsEntry.getKey();
                    final FeatureStatistics featureStatistics = statsEntry.getValue();
                    // Values are written by position, so they line up with the IE_HEADERS columns
                    // only by their order.
                    printer.printRecord(
                            featureExtractorId,
                            featureHash,
                            featureStatistics.getTp(),
                            featureStatistics.getFp()
                    );
                }
            }
        }
    }
}
