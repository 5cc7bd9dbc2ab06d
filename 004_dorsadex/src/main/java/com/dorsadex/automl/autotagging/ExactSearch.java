package com.dorsadex.automl.autotagging;

import com.dorsadex.automl.autotagging.model.Match;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods to perform searching for exact matches.
 */
public final class ExactSearch {


    private ExactSearch() {

    }

    /**
     * Find matches of subsequence in a given text between startIndex- and endIndex.
     *
     * @param subsequence searched string
     * @param text        text for searching substring
     * @param startIndex  start index
     * @param endIndex    end index
     * @return list matches of subsequence in the text
     */
    public static List<Match> search(String subsequence, String text, int startIndex, int endIndex) {
        List<Match> matches = new ArrayList<>();
        int subsequenceLength = subsequence.length();
        int index = startIndex;
        // Overlapping matches are found because the search resumes one character after each match
        // start: "aa" in "aaa" gives [0, 2) and [1, 3).
        while (index <= endIndex && index != -1) {
            index = text.indexOf(subsequence, index);
            int endOfMatch = index + subsequenceLength;
            // endIndex is inclusive: a match is kept only while its last character index is at
            // most endIndex.
            if (index != -1 && endOfMatch - 1 <= endIndex) {
                matches.add(new Match(index, endOfMatch));
                index += 1;
            } else {
                break;
            }
        }

        return matches;
    }

    /**
     * Find matches of subsequence in the given text.
     *
     * @param subsequence searched string
     * @param text        text for searching substring
     * @return list matches of subsequence in the text
     */
    public static List<Match> search(String subsequence, String text) {
        // length - 1 is the last valid index, so the whole text is searched.
        return search(subsequence, text, 0, text.length() - 1);
    }
}
