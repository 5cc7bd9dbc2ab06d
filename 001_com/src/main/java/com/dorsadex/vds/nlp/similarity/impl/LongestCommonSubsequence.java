/*
 * Turns the library's raw LCS distance into a similarity by dividing by the combined length of
 * both strings.
 */
package com.dorsadex.vds.nlp.similarity.impl;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

/**
 * java-string-similarity's LongestCommonSubsequence: distance stays the raw |a| + |b| - 2 * LCS;
 * similarity is 1 - distance / (|a| + |b|).
 */
public class LongestCommonSubsequence extends info.debatty.java.stringsimilarity.LongestCommonSubsequence
        implements StringSimilarity {

    private static final long serialVersionUID = 1L;

    @Override
    public double similarity(String s1, String s2) {
        int totalLength = s1.length() + s2.length();
        // Two empty strings score 1 rather than dividing by zero.
        if (totalLength == 0) {
            return 1;
        }
        // For "abc" against "abd", the LCS is 2, so distance is 3 + 3 - 4 = 2 over a total of 6,
        // giving ≈ 0.667.
        return 1 - distance(s1, s2) / totalLength;
    }
}
