/*
 * Declares per-feature value rescaling, looked up by name hash rather than name.
 */
package com.dorsadex.mlbridge.ml.codec.features;

/**
 * An encoder that rescales each feature value, keyed by the feature-name hash.
 */
public interface NormalizedFeaturesEncoder {

    double normalizeValue(long featureNameHash, double value);
}
