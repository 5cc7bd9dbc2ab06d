/*
 * Adapts the library's Damerau distance to a similarity in [0,1] by dividing by the longer length.
 */
package com.dorsadex.vds.nlp.similarity.impl;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

import info.debatty.java.stringsimilarity.Damerau;

/**
 * java-string-similarity's Damerau; similarity is 1 - distance / longer length.
 */
public class DamerauLevenshtein extends Damerau implements StringSimilarity {

    private static final long serialVersionUID = 1L;

    @Override
    public double similarity(String s1, String s2) {
        int maxLength = Math.max(s1.length(), s2.length());
        // Two empty strings count as equal and score 1, which avoids dividing by zero.
        if (maxLength == 0) {
            return 1;
        }
        // distance returns a double, so the division is done in floating point; "ab" against "ba"
        // is one transposition over length 2, giving 0.5.
        return 1 - distance(s1, s2) / maxLength;
    }
}
