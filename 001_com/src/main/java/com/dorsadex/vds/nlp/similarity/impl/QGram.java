/*
 * Turns the library's q-gram distance into a similarity by dividing it by the total number of
 * q-grams in both profiles.
 */
package com.dorsadex.vds.nlp.similarity.impl;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

import java.util.Map;

/**
 * java-string-similarity's QGram; similarity is 1 - distance / (number of q-grams of both strings).
 */
public class QGram extends info.debatty.java.stringsimilarity.QGram implements StringSimilarity {

    private static final long serialVersionUID = 1L;

    @Override
    public double similarity(String s1, String s2) {
        Map<String, Integer> profile1 = getProfile(s1);
        Map<String, Integer> profile2 = getProfile(s2);
        // The total counts repeated q-grams as many times as they occur.
        int total = count(profile1) + count(profile2);
        if (total == 0) {
            // When neither string yields a q-gram, only direct equality can be judged.
            return s1.equals(s2) ? 1 : 0;
        }
        // Profiles {abc:1, bcd:1} and {abc:1, bce:1} differ by 2 out of 4 q-grams, giving 0.5.
        return 1 - distance(profile1, profile2) / total;
    }

    private static int count(Map<String, Integer> profile) {
        int count = 0;
        for (int occurrences : profile.values()) {
            count += occurrences;
        }
        return count;
    }
}
