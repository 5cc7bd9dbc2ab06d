/*
 * Reads and writes the CSV files that carry feature-extractor results for the heuristic search.
 * One reader walks a directory tree and turns every regular file into IE rows, each with an
 * extractor id, a feature hash and true and false positive counts. The other two methods write and
 * read score rows, so a file written by saveHeuristicStatistics parses back with
 * readHeuristicStatistics. All formats are RFC 4180 with a header line, and both sides take their
 * column names from the header lists declared here, so any change to a list must keep writers and
 * readers in step.
 */
package com.dorsadex.automl.search.heuristic.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.dorsadex.automl.search.heuristic.HeuristicResult;
import com.dorsadex.automl.search.heuristic.ie.IeFeatureExtractorResult;
import com.dorsadex.nlp.uima.api.writer.FeatureFileUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

public class HeuristicUtils {

    public static final String FE_ID = "fe_id";
    /**
     * The fname column holds a number, not text: readers parse it with Long.parseLong as a feature
     * name hash, so a non-numeric value throws NumberFormatException.
     */
    public static final String FEATURE_NAME = "fname";
    public static final String CLASS_NAME = "class_name";
    public static final String FEATURE_VALUE = "fvalue";

    public static final String TP = "tp";
    public static final String FP = "fp";

    public static final String SCORE = "score";

    /**
     * The order in these lists is the column order used when reading, because withHeader assigns
     * these names by position instead of taking them from the file.
     */
    public static final ImmutableList<String> IE_HEADERS = ImmutableList.of(FE_ID, FEATURE_NAME, TP, FP);
    public static final ImmutableList<String> BINARY_CLASS_HEADERS = ImmutableList.of(FE_ID, FEATURE_NAME, FEATURE_VALUE, CLASS_NAME);
    public static final ImmutableList<String> STATISTIC_HEADERS = ImmutableList.of(FE_ID, FEATURE_NAME, SCORE);

    private HeuristicUtils() {
    }

    public static List<IeFeatureExtractorResult> readIeDocumentFeResult(Path path) {
        final List<IeFeatureExtractorResult> ieFeatureExtractorResults = new ArrayList<>();
        // Files.walk recurses into subdirectories and also accepts a single file, which it yields
        // as its only entry; directories are filtered out so that only regular files are parsed.
        try (Stream<Path> paths = Files.walk(path)) {
            paths.filter(file -> file.toFile().isFile())
                    .forEach(file -> {
                        // The header names are given explicitly and the file's first line is
                        // skipped, so columns are matched by position, not by the text of that
                        // line; a file with its columns in another order parses into the wrong
                        // fields without error.
                        try (CSVParser parser = new CSVParser(FeatureFileUtils.createReader(file), CSVFormat.RFC4180
                                .withHeader(Iterables.toArray(IE_HEADERS, String.class))
                                .withSkipHeaderRecord())) {
                            for (final CSVRecord record : parser) {
                                ieFeatureExtractorResults.add(new IeFeatureExtractorResult.Builder()
                                        .featureExtractorId(record.get(FE_ID))
                                        .featureNameHash(Long.parseLong(record.get(FEATURE_NAME)))
                                        .tp(Integer.parseInt(record.get(TP)))
                                        .fp(Integer.parseInt(record.get(FP)))
                                        .build());
                            }
                        } catch (IOException e) {
                            // A checked IOException cannot leave the lambda, so it is wrapped in
                            // the unchecked SdkException, which stops the whole walk and drops the
                            // rows gathered so far.
                            throw new SdkException(String.format("Error reading file %s.", path), e);
                        }
                    });
        } catch (IOException e) {
            throw new SdkException(String.format("Error getting files from path %s.", path), e);
        }
        return ieFeatureExtractorResults;
    }

    public static void saveHeuristicStatistics(Collection<HeuristicResult> heuristicResults, Path path) {
        // newBufferedWriter with no options creates the file or truncates an existing one, and the
        // printer writes the header first, so an empty collection still yields a file holding only
        // fe_id,fname,score.
        try (CSVPrinter printer = new CSVPrinter(Files.newBufferedWriter(path, StandardCharsets.UTF_8),
                CSVFormat.RFC4180.withHeader(Iterables.toArray(STATISTIC_HEADERS, String.class)))) {
            for (HeuristicResult heuristicResult : heuristicResults) {
                // Values go in STATISTIC_HEADERS order, with component id in fe_id, hash in fname
                // and score in score, which is the mapping readHeuristicStatistics reverses.
                printer.printRecord(heuristicResult.getComponentId(),
                        heuristicResult.getFeatureHash(),
                        heuristicResult.getScore());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static List<HeuristicResult> readHeuristicStatistics(Path path) {
        // The whole file is read into memory; a malformed number column throws an unchecked parse
        // exception, while read failures come back as UncheckedIOException.
        try (CSVParser parser = new CSVParser(FeatureFileUtils.createReader(path), CSVFormat.RFC4180
                .withHeader(Iterables.toArray(STATISTIC_HEADERS, String.class))
                .withSkipHeaderRecord())) {
            final List<HeuristicResult> heuristicResults = new ArrayList<>();
            for (final CSVRecord record : parser) {
                heuristicResults.add(new HeuristicResult.Builder()
                        .componentId(record.get(FE_ID))
                        .featureHash(Long.parseLong(record.get(FEATURE_NAME)))
                        .score(Double.parseDouble(record.get(SCORE)))
                        .build());
            }
            return heuristicResults;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
