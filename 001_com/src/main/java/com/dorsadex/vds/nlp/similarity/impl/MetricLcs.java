/*
 * Exposes the library's MetricLCS as a similarity by subtracting its normalized distance from one.
 */
package com.dorsadex.vds.nlp.similarity.impl;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

import info.debatty.java.stringsimilarity.MetricLCS;

/**
 * java-string-similarity's MetricLCS; its distance lies in [0,1], similarity is 1 - distance.
 */
public class MetricLcs extends MetricLCS implements StringSimilarity {

    private static final long serialVersionUID = 1L;

    @Override
    public double similarity(String s1, String s2) {
        // The distance is already normalized, so a distance of 0.25 gives 0.75.
        return 1 - distance(s1, s2);
    }
}
