/*
 * Maps feature names to small integer ids through 64-bit name hashes, keeping one hash-to-id
 * mapping for the encoder's whole lifetime. encodeAll adds unseen features to that mapping.
 * encodeUnifiedAll and encodeFeatureName only look features up and drop or return null for unknown
 * names. Every value passes through normalizeValue, which subclasses override to scale features.
 */
package com.dorsadex.nlp.uima.vowpal;

import com.google.common.collect.Lists;
import com.dorsadex.automl.fe.util.FeatureExtractorHashUtils;
import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.mlbridge.ml.codec.features.HashingFeatureEncoder;
import com.dorsadex.mlbridge.ml.codec.features.NormalizedFeaturesEncoder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.UnifiedEncodedFeature;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class VowpalWabbitFeatureEncoder implements FeaturesEncoder<List<NameNumber>>, HashingFeatureEncoder,
        NormalizedFeaturesEncoder {

    /**
     * Ids start at 1 and follow first-seen order; two names with the same hash share one id.
     */
    protected final Long2IntOpenHashMap mapping = new Long2IntOpenHashMap();

    @Override
    public List<NameNumber> encodeAll(Iterable<Feature> instanceFeatures) {
        List<NameNumber> vowpalInstanceFeatures = new ArrayList<>();
        for (Feature feature : instanceFeatures) {
            String featureName = feature.getName();
            double originalFeatureValue = feature.getValue();
            long hash = FeatureExtractorHashUtils.generateHash(featureName);
            // fastutil's get returns the map's default value, 0, for a missing key, which is then
            // replaced below.
            int id = mapping.get(hash);
            if (!mapping.containsKey(hash)) {
                // Ids become 1, 2, 3 for the first three distinct hashes, and a repeated name
                // reuses its existing id.
                id = mapping.size() + 1;
                mapping.put(hash, id);
            }
            String featureIdAsStr = Integer.toString(id);
            // Normalization uses the hash rather than the id, so subclasses can look up their
            // per-hash data.
            Double normalizedValue = normalizeValue(hash, originalFeatureValue);
            vowpalInstanceFeatures.add(new NameNumber(featureIdAsStr, normalizedValue));
        }
        return vowpalInstanceFeatures;
    }

    @Override
    public List<UnifiedEncodedFeature> encodeUnifiedAll(Iterable<Feature> instanceFeatures) {
        return Lists.newArrayList(instanceFeatures).stream().map(feature -> {
            long hash = FeatureExtractorHashUtils.generateHash(feature.getName());
            double originalValue = feature.getValue();
            if (mapping.containsKey(hash)) {
                return new UnifiedEncodedFeature(Integer.toString(mapping.get(hash)), normalizeValue(hash, originalValue));
            } else {
                // Features never seen by encodeAll are dropped rather than given new ids, so this
                // method leaves the mapping unchanged.
                return null;
            }
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    public String encodeFeatureName(String originalFeatureName) {
        long hash = FeatureExtractorHashUtils.generateHash(originalFeatureName);
        if (mapping.containsKey(hash)) {
            return Integer.toString(mapping.get(hash));
        } else {
            // Returns null for a name that has no id yet.
            return null;
        }
    }

    public void finalizeFeatureSet(File modelDirectory) {
    }

    /**
     * Returns the value unchanged here; the L2 and log-norm subclasses override this method.
     */
    public double normalizeValue(long hash, double originalValue) {
        return originalValue;
    }

    @Override
    public Long2IntOpenHashMap getMapping() {
        return mapping;
    }
}
