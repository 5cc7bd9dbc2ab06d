/*
 * Compares strings by lower-cased character unigram or bigram multisets. score divides their
 * intersection, which counts each element as often as the side holding fewer of it, by the larger
 * multiset's size. "night" and "nacht" share only "ht" of 4 bigrams each, scoring 0.25.
 */
package com.dorsadex.nlp.ssi.util;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;

public class DiceCoefficient {
    public static double score(Multiset<String> s1, Multiset<String> s2) {
        int c1 = s1.size();
        int c2 = s2.size();
        Multiset<String> intersect = Multisets.intersection(s1, s2);
        return (double) intersect.size() / Math.max(c1, c2);
    }

    public static Multiset<String> splitIntoUnigrams(String string) {
        Multiset<String> result = HashMultiset.create(string.length());
        String s = string.toLowerCase();
        for (int i = 0; i < s.length(); i++) {
            result.add(String.valueOf(s.charAt(i)));
        }
        return result;
    }

    /**
     * Strings of up to two characters become one element holding the whole string, so "ab" gives
     * {"ab"} and "" gives {""}.
     */
    public static Multiset<String> splitIntoBigrams(String string) {
        Multiset<String> result = HashMultiset.create(string.length());
        String s = string.toLowerCase();
        if (s.length() <= 2) {
            result.add(s);
        } else {
            for (int i = 1; i < s.length(); i++) {
                result.add(s.substring(i - 1, i + 1));
            }
        }
        return result;
    }
}
