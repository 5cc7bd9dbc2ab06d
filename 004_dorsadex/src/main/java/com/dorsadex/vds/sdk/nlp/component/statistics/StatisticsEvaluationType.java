package com.dorsadex.vds.sdk.nlp.component.statistics;

/**
 * How an extracted field is compared with its gold field.
 */
public enum StatisticsEvaluationType {
    /** by value */
    VALUE_BASED
}
