/*
 * Exposes the table from feature-name hash to feature index through a single getter.
 */
package com.dorsadex.mlbridge.ml.codec.features;

import java.util.Map;

/**
 * An encoder that maps feature-name hashes to feature indices.
 */
public interface HashingFeatureEncoder {

    Map<Long, Integer> getMapping();
}
