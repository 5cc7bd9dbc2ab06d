package com.dorsadex.automl.autotagging;

import com.dorsadex.automl.autotagging.model.Match;

import java.util.List;

/**
 * Utility methods to perform fuzzy searching.
 */
public final class FuzzySearch {

    private FuzzySearch() {

    }

    /**
     * Find near matches of searched string.
     *
     * @param searchedSubsequence searched string
     * @param text                text for searching
     * @param maxDistance         max Levenshtein distance between searched string and found pattern
     * @return list of matches
     */
    public static List<Match> findNearMatches(String searchedSubsequence, String text, int maxDistance) {
        // A zero distance uses exact search; otherwise LevenshteinSearch picks the algorithm from
        // the pattern length.
        if (maxDistance == 0) {
            return ExactSearch.search(searchedSubsequence, text);
        } else {
            return LevenshteinSearch.search(searchedSubsequence, text, maxDistance);
        }
    }
}
