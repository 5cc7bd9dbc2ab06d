/*
 * Turns the library's raw Levenshtein edit count into a similarity in [0,1] by dividing by the
 * longer length.
 */
package com.dorsadex.vds.nlp.similarity.impl;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

/**
 * java-string-similarity's Levenshtein; similarity is 1 - distance / longer length.
 */
public class Levenshtein extends info.debatty.java.stringsimilarity.Levenshtein implements StringSimilarity {

    private static final long serialVersionUID = 1L;

    @Override
    public double similarity(String s1, String s2) {
        int maxLength = Math.max(s1.length(), s2.length());
        // Two empty strings count as equal and score 1, which avoids dividing by zero.
        if (maxLength == 0) {
            return 1;
        }
        // Floating-point division: "kitten" against "sitting" needs 3 edits, and the longer length
        // is 7, so the result is 1 - 3/7 ≈ 0.571.
        return 1 - distance(s1, s2) / maxLength;
    }
}
