/*
 * BIDIRECTIONAL requests both lookups for one pair of types.
 */
package com.dorsadex.vds.sdk.api.nlp.fe.annotation;

/**
 * Direction of an index: COVERED serves findCovered/findAllCovered, COVERING serves findCovering.
 */
public enum IndexType {
    COVERED,
    COVERING,
    BIDIRECTIONAL
}
