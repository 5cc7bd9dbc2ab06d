/*
 * Computes, for each feature hash, the Euclidean (L2) norm of all values seen for it across the
 * given results. It can also write such a hash-to-norm map to a CSV file with a header row and two
 * columns, so calculateL2Norm produces the map that saveL2Norms consumes.
 */
package com.dorsadex.automl.normalizer;

import com.dorsadex.automl.search.heuristic.classification.ClassificationFeResult;

import it.unimi.dsi.fastutil.longs.Long2DoubleMap;
import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class FeaturesL2Norm {

    private static final String HASH_HEADER = "hash";
    private static final String NORM_HEADER = "norm";

    private FeaturesL2Norm() {

    }

    public static Map<Long, Double> calculateL2Norm(Collection<ClassificationFeResult> results) {
        // Holds a running sum of squared values per hash; addTo starts an absent key at the map's
        // default of zero. For hash 7 with values 3 and 4, the sum becomes 9 + 16 = 25 and the
        // norm becomes 5.
        Long2DoubleOpenHashMap sum = new Long2DoubleOpenHashMap();
        results.forEach(r -> {
            double value = r.getFeatureValue();
            sum.addTo(r.getFeatureNameHash(), value * value);
        });

        return sum.long2DoubleEntrySet().stream()
                .collect(Collectors.toMap(Long2DoubleMap.Entry::getKey, e -> Math.sqrt(e.getDoubleValue())));
    }

    public static void saveL2Norms(Map<Long, Double> l2Norm, Path file) {
        // Closing the printer through try-with-resources also closes the writer beneath it, so
        // buffered records reach the file. Files.newBufferedWriter with no options creates the
        // file or truncates an existing one, and IO failures are rethrown unchecked.
        try (
                CSVPrinter p = new CSVPrinter(
                        Files.newBufferedWriter(file, StandardCharsets.UTF_8),
                        CSVFormat.RFC4180.withHeader(HASH_HEADER, NORM_HEADER))) {
            for (Map.Entry<Long, Double> e : l2Norm.entrySet()) {
                p.printRecord(e.getKey(), e.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
