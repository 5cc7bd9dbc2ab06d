/*
 * Exposes the library's NGram as a similarity by subtracting its normalized distance from one.
 */
package com.dorsadex.vds.nlp.similarity.impl;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

/**
 * java-string-similarity's NGram; its distance lies in [0,1], similarity is 1 - distance.
 */
public class NGram extends info.debatty.java.stringsimilarity.NGram implements StringSimilarity {

    private static final long serialVersionUID = 1L;

    @Override
    public double similarity(String s1, String s2) {
        // No rescaling is needed: a distance of 0.4 gives a similarity of 0.6.
        return 1 - distance(s1, s2);
    }
}
