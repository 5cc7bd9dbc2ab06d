/*
 * Confusion outcomes; a differing value contributes both FP and FN.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

/**
 * Outcome of comparing an extracted field with its gold field.
 */
public enum ResultType {
    TP,
    FP,
    FN,
    TN
}
