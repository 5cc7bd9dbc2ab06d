/*
 * Common contract for the string similarity measures, each of which is also Serializable.
 */
package com.dorsadex.vds.nlp.similarity;

import java.io.Serializable;

/**
 * Similarity of two strings, 1 for equal strings.
 */
public interface StringSimilarity extends Serializable {

    double similarity(String s1, String s2);
}
