/*
 * Declares how features become a learner's input of type E and how a feature name maps to its
 * encoded name. encodeAll may grow the set of ids, and encodeUnifiedAll and encodeFeatureName only
 * look ids up. Implementations are Serializable, so a configured encoder can be stored with its
 * state.
 */
package com.dorsadex.mlbridge.ml.codec.features;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.UnifiedEncodedFeature;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * Turns features into a learner's input.
 *
 * @param <E> encoded features type
 */
public interface FeaturesEncoder<E> extends Serializable {

    /**
     * Encodes the features; until the feature set is finalized, unknown features get new ids.
     */
    E encodeAll(Iterable<Feature> features);

    /**
     * Encodes the known features only, named by their encoded id; never adds ids.
     */
    List<UnifiedEncodedFeature> encodeUnifiedAll(Iterable<Feature> features);

    /**
     * @return the encoded name, or null when the feature is unknown
     */
    String encodeFeatureName(String featureName);

    /**
     * Ends the phase in which encodeAll may add ids. It receives the training directory and can
     * fail with an IOException.
     */
    void finalizeFeatureSet(File trainingDirectory) throws IOException;
}
