package com.dorsadex.automl.autotagging;

import com.dorsadex.automl.autotagging.model.Match;

import java.util.List;

/**
 * Find string in text which is subsequence with Levenshtein distance not greater maxDistance.
 */
public final class LevenshteinSearch {
    /**
     * Minimum ratio of the subsequence length to (maxDistance + 1) for using {@link LevenshteinNgramSearch}
     */
    private static final int MIN_RATIO_SUB_SEQUENCE_TO_DISTANCE_TO_NGRAM_SEARCH = 3;

    private LevenshteinSearch() {
    }

    /**
     * Searches substring with the Levenshtein distance of not greater than maxDistance.
     *
     * @param subSequence search string
     * @param text        text for searching
     * @param maxDistance max Levenshtein distance between subSequence and found string in text
     * @return list of finding substring
     */
    public static List<Match> search(String subSequence, String text, int maxDistance) {
        // A zero distance needs only exact matching.
        if (maxDistance == 0) {
            return ExactSearch.search(subSequence, text);
        }

        int patternLength = subSequence.length();
        // Example: length 12 with maxDistance 3 gives 3 and uses the n-gram search; length 11
        // gives 2 and uses the linear one.
        int approxRatio = patternLength / (maxDistance + 1);
        if (approxRatio >= MIN_RATIO_SUB_SEQUENCE_TO_DISTANCE_TO_NGRAM_SEARCH) {
            return LevenshteinNgramSearch.search(subSequence, text, maxDistance);
        }
        // Shorter patterns, including those no longer than maxDistance, which the n-gram search
        // rejects.
        return LevenshteinLinearProgrammingSearch.search(subSequence, text, maxDistance);
    }

}
