/*
 * Reads a CSV of feature hash and norm pairs once, at construction, and divides each encoded
 * feature value by the norm stored for its hash.
 */
package com.dorsadex.nlp.uima.vowpal;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.dorsadex.nlp.uima.api.writer.FeatureFileUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;

public class VowpalL2NormWabbitFeatureEncoder extends VowpalWabbitFeatureEncoder {

    public static final String HASH_HEADER = "HASH";
    public static final String NORM_HEADER = "NORM";
    private static final List<String> HEADERS = ImmutableList.of(HASH_HEADER, NORM_HEADER);

    private final Map<Long, Double> bestFeatureToL2NormMap = new Long2DoubleOpenHashMap();

    public VowpalL2NormWabbitFeatureEncoder(Path bestFeaturesMetaFile) {
        // The column names are fixed as HASH,NORM and the first record is skipped as a header, so
        // the file's own header text is never checked, only its column order.
        try (CSVParser csvParser = new CSVParser(FeatureFileUtils.createReader(bestFeaturesMetaFile),
                CSVFormat.RFC4180.withHeader(Iterables.toArray(HEADERS, String.class)).withSkipHeaderRecord())) {
            csvParser.forEach(e -> {
                // If a hash appears twice, the later row overwrites the earlier one; a value that
                // does not parse as a number throws NumberFormatException.
                bestFeatureToL2NormMap.put(Long.valueOf(e.get(HASH_HEADER)),
                        Double.valueOf(e.get(NORM_HEADER)));
            });
        } catch (IOException e) {
            throw new SdkException(String.format("Error reading file %s.", bestFeaturesMetaFile), e);
        }
    }

    @Override
    public double normalizeValue(long hash, double originalValue) {
        double l2Norm;
        double normalizedValue;
        // A hash that is absent, or a norm of exactly zero, leaves the value unchanged, which
        // avoids dividing by zero; for example, norm 4.0 and value 2.0 give 0.5.
        if ((l2Norm = this.bestFeatureToL2NormMap.getOrDefault(hash, Double.valueOf(0.0D))) != 0D) {
            normalizedValue = originalValue / l2Norm;
        } else {
            normalizedValue = originalValue;
        }
        return normalizedValue;
    }
}
