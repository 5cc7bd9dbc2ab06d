/*
 * Builds a map from each feature index of the destination encoder to the list of per-class weights
 * that a weights file gives for the same hashed feature under the source encoder.
 * readTrainingVectors reads that file as one row per source index. toBiMap inverts the
 * hash-to-index maps of the encoders, and getFeatureNodeToClassWeightsMapping joins the two
 * through the shared hash value. Both encoders and the file are reread on every call.
 */
package com.dorsadex.nlp.uima.util;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.dorsadex.mlbridge.ml.codec.features.HashingFeatureEncoder;
import com.dorsadex.mlbridge.ml.codec.reader.EncodersReader;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FeatureNodeToWeightMapper {

    private static final Pattern SPACE_PATTERN = Pattern.compile("\\s");

    private static final int BIAS_INDEX = 1;
    /**
     * Count of leading lines in the weights file before the weight rows begin.
     */
    private static final int SKIP_HEADER_INDEX = 6;

    private final Path trainingDataSourcePath;
    private final Path encoderSourcePath;
    private final Path encoderDestPath;

    public FeatureNodeToWeightMapper(UndersamplingPathsConfiguration configuration) {
        this.trainingDataSourcePath = configuration.getTrainingDataSourcePath();
        this.encoderSourcePath = configuration.getEncoderSourcePath();
        this.encoderDestPath = configuration.getEncoderDestPath();
    }

    public Map<Integer, List<Double>> getFeatureNodeToClassWeightsMapping() {
        HashingFeatureEncoder oldEncoder = (HashingFeatureEncoder) new EncodersReader(encoderSourcePath.toFile()).getFeaturesEncoder();
        HashingFeatureEncoder newEncoder = (HashingFeatureEncoder) new EncodersReader(encoderDestPath.toFile()).getFeaturesEncoder();
        List<List<Double>> trainingVectors = readTrainingVectors();
        // Inverting gives hash to source index, so a destination hash finds its source row
        // directly.
        BiMap<Long, Integer> mappingOld = toBiMap(oldEncoder.getMapping()).inverse();
        BiMap<Integer, Long> mappingNew = toBiMap(newEncoder.getMapping());

        // Checked only when assertions are enabled with -ea.
        assert mappingOld.size() == trainingVectors.size();

        HashMap<Integer, List<Double>> featureNodeToClassWeights = new HashMap<>();

        for (Map.Entry<Integer, Long> newEntry : mappingNew.entrySet()) {
            // A hash absent from the source encoder gives null here, and the unboxing on the next
            // line throws NullPointerException.
            Integer oldIndex = mappingOld.get(newEntry.getValue());
            List<Double> classWeights = trainingVectors.get(oldIndex - 1); // feature indices start at 1

            featureNodeToClassWeights.put(newEntry.getKey(), classWeights);
        }
        // Key 0 receives the same List object as index 1, so both keys share one weight list.
        featureNodeToClassWeights.put(BIAS_INDEX - 1, featureNodeToClassWeights.get(BIAS_INDEX));

        return featureNodeToClassWeights;
    }

    private List<List<Double>> readTrainingVectors() {
        final List<List<Double>> weights = new ArrayList<>();
        try (Stream<String> stream = Files.lines(trainingDataSourcePath)) {
            // Splits on each single whitespace char, so a doubled space yields an empty token and
            // Double.valueOf throws NumberFormatException.
            stream.skip(SKIP_HEADER_INDEX).forEach(line -> weights.add(SPACE_PATTERN.splitAsStream(line)
                    .map(Double::valueOf)
                    .collect(Collectors.toList())));

        } catch (IOException e) {
            throw new SdkException("Source Model cannot be read from file " + trainingDataSourcePath);
        }
        return weights;
    }

    private static BiMap<Integer, Long> toBiMap(Map<Long, Integer> mapping) {
        // HashBiMap.put rejects a value already bound to another key with
        // IllegalArgumentException, so two hashes sharing one index fail here.
        HashBiMap<Integer, Long> newMapping = HashBiMap.create(mapping.size());
        for (Map.Entry<Long, Integer> entry : mapping.entrySet()) {
            newMapping.put(entry.getValue(), entry.getKey());
        }
        return newMapping;
    }
}
