/*
 * Loads a JSON map from feature hash to the set of values that feature took, and returns the
 * hashes judged continuous. The path is fixed at construction, and the whole file is read again on
 * every call to read. Any read failure is rethrown as SdkException naming that path.
 */
package com.dorsadex.automl.util;

import com.google.common.collect.Sets;
import com.google.gson.reflect.TypeToken;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

public class ContinuousFeaturesReader {

    /**
     * Values typical of binary features; they are removed from each value set before the remaining
     * values are counted.
     */
    private static final Set<Double> NON_CONTINUOUS_FEATURE_RANGE = Sets.newHashSet(0.0d, 1.0d);
    private final Path featureHashToValuesDistributionFile;

    public ContinuousFeaturesReader(Path featureHashToValuesDistributionFile) {
        this.featureHashToValuesDistributionFile = featureHashToValuesDistributionFile;
    }

    public Set<Long> read() {
        try {
            String featureHashToValuesMapAsString = FileUtils
                    .readFileToString(featureHashToValuesDistributionFile.toFile(), StandardCharsets.UTF_8);
            // Gson turns the JSON object keys into Long hashes and the value arrays into sets of
            // Double. Values {0.0, 1.0, 0.5} leave {0.5}, a single value, so that feature is
            // dropped; values {0.2, 0.7, 1.0} leave two, so that hash is kept.
            Map<Long, Set<Double>> featureHashToValuesMap = GsonUtils.GSON
                    .fromJson(featureHashToValuesMapAsString,
                            new TypeToken<Map<Long, Set<Double>>>() {
                            }.getType());
            // a feature counts as continuous if it has more than one value outside of {0.0, 1.0}
            return featureHashToValuesMap.entrySet().stream()
                    .filter(entry -> Sets.difference(entry.getValue(), NON_CONTINUOUS_FEATURE_RANGE).size() > 1)
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toSet());
        } catch (IOException e) {
            throw new SdkException(String.format("Error reading file %s.", featureHashToValuesDistributionFile), e);
        }
    }
}
