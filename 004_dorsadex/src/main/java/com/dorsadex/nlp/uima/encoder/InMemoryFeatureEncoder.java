/*
 * Maps hashed feature names to dense liblinear indices and builds sorted node arrays. encodeAll
 * both reads the shared mapping and, until finalizeFeatureSet is called, grows it.
 * encodeUnifiedAll and encodeFeatureName only read it. The skip and normalizeValue hooks let
 * subclasses drop or rescale values before they reach a node.
 */
package com.dorsadex.nlp.uima.encoder;

import com.dorsadex.automl.fe.util.FeatureExtractorHashUtils;
import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.mlbridge.ml.codec.features.HashingFeatureEncoder;
import com.dorsadex.mlbridge.ml.codec.features.NormalizedFeaturesEncoder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.UnifiedEncodedFeature;

import de.bwaldvogel.liblinear.FeatureNode;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Encodes features as liblinear feature nodes. Index 1 is the bias, always the first node with value
 * 1; every new feature-name hash gets the next index (2, 3, …) until the feature set is finalized,
 * after which unknown features are dropped.
 */
public class InMemoryFeatureEncoder implements FeaturesEncoder<FeatureNode[]>, HashingFeatureEncoder,
        NormalizedFeaturesEncoder {

    private static final long serialVersionUID = 1L;

    private static final int BIAS_INDEX = 1;
    /**
     * Reserved key of the bias entry in mapping.
     */
    private static final long BIAS_KEY = Long.MIN_VALUE;

    /**
     * Set once by finalizeFeatureSet and never cleared; from then on encodeAll no longer adds to
     * the mapping.
     */
    protected boolean isFinalized;
    protected final Long2IntOpenHashMap mapping = new Long2IntOpenHashMap();

    public InMemoryFeatureEncoder() {
        // Seeding the bias entry makes mapping.size() start at 1, so the first new feature gets
        // index 2. A feature name whose hash equals Long.MIN_VALUE would share index 1 with the
        // bias.
        mapping.put(BIAS_KEY, BIAS_INDEX);
    }

    /**
     * Nodes that share an index are merged by summing their values; the nodes are sorted by index.
     */
    @Override
    public FeatureNode[] encodeAll(Iterable<Feature> features) {
        // TreeMap keeps indices ascending, the order liblinear expects, and lets repeated indices
        // merge.
        Map<Integer, Double> valuesByIndex = new TreeMap<>();
        for (Feature feature : features) {
            long hash = FeatureExtractorHashUtils.generateHash(feature.getName());
            double value = feature.getValue();
            // Checked before the lookup, so a NaN feature never claims an index.
            if (skip(hash, value)) {
                continue;
            }
            int index;
            if (mapping.containsKey(hash)) {
                index = mapping.get(hash);
            } else if (!isFinalized) {
                // Indices stay dense: with {bias→1, a→2}, the next new hash gets size 2 + 1 = 3.
                index = mapping.size() + 1;
                mapping.put(hash, index);
            } else {
                continue;
            }
            // Repeated names, or names sharing a hash, add up: a=1.0 and a=2.0 in one call give
            // the single node (2, 3.0).
            valuesByIndex.merge(index, normalizeValue(hash, value), Double::sum);
        }

        List<FeatureNode> nodes = new ArrayList<>(valuesByIndex.size() + 1);
        // The bias node comes first; every feature index is at least 2, so the array stays sorted.
        nodes.add(new FeatureNode(BIAS_INDEX, 1.0));
        for (Map.Entry<Integer, Double> entry : valuesByIndex.entrySet()) {
            nodes.add(new FeatureNode(entry.getKey(), entry.getValue()));
        }
        return nodes.toArray(new FeatureNode[0]);
    }

    @Override
    public List<UnifiedEncodedFeature> encodeUnifiedAll(Iterable<Feature> features) {
        // Unlike encodeAll, this never adds to the mapping, emits no bias entry, keeps input order
        // and does not merge repeats.
        List<UnifiedEncodedFeature> encoded = new ArrayList<>();
        for (Feature feature : features) {
            long hash = FeatureExtractorHashUtils.generateHash(feature.getName());
            double value = feature.getValue();
            if (!skip(hash, value) && mapping.containsKey(hash)) {
                encoded.add(new UnifiedEncodedFeature(String.valueOf(mapping.get(hash)), normalizeValue(hash, value)));
            }
        }
        return encoded;
    }

    @Override
    public String encodeFeatureName(String featureName) {
        long hash = FeatureExtractorHashUtils.generateHash(featureName);
        // Null for any name whose hash is not yet in the mapping.
        return mapping.containsKey(hash) ? String.valueOf(mapping.get(hash)) : null;
    }

    @Override
    public void finalizeFeatureSet(File trainingDirectory) {
        // The directory is not used here.
        isFinalized = true;
    }

    /**
     * Features for which this returns true are left out; by default those with a NaN value.
     */
    protected boolean skip(long featureNameHash, double featureValue) {
        return Double.isNaN(featureValue);
    }

    @Override
    public double normalizeValue(long featureNameHash, double value) {
        return value;
    }

    @Override
    public Long2IntOpenHashMap getMapping() {
        // Returns the live map; changes made through it alter this encoder and its equality.
        return mapping;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InMemoryFeatureEncoder that = (InMemoryFeatureEncoder) o;
        return isFinalized == that.isFinalized && Objects.equals(mapping, that.mapping);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isFinalized, mapping);
    }
}
