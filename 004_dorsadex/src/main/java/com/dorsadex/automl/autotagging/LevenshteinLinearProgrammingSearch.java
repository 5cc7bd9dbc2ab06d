/*
 * Finds substrings of the text within maxDistance edits of the subsequence by scanning the text
 * one character at a time. It keeps a list of live candidates, each holding a start offset, the
 * next subsequence index it expects and the edits spent so far. A candidate opens on any text
 * character that occurs among the first maxDistance + 1 subsequence characters, with the skipped
 * leading characters charged as edits. On each character a candidate either matches, or branches
 * into insertion, substitution and deletion paths. Candidates that consume the whole subsequence
 * become matches. FuzzySearchUtils then groups the matches and keeps the best one from each group.
 */
package com.dorsadex.automl.autotagging;

import com.dorsadex.automl.autotagging.model.Candidate;
import com.dorsadex.automl.autotagging.model.Match;
import com.dorsadex.automl.autotagging.util.FuzzySearchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Levenshtein linear programming algorithm implementation.
 */
public final class LevenshteinLinearProgrammingSearch {

    private LevenshteinLinearProgrammingSearch() {

    }

    /**
     * Entry point in the algorithm implementation.
     *
     * @param subsequence searched string
     * @param text        text for searching
     * @param maxDistance max Levenshtein distance between a searched string and a found match
     * @return list of matches
     */
    public static List<Match> search(String subsequence, String text, int maxDistance) {

        // An empty subsequence is rejected, since the prefix map and index arithmetic below need
        // at least one character.
        if (StringUtils.isEmpty(subsequence)) {
            throw new IllegalArgumentException("Given subsequence is empty!");
        }

        int subsequenceLength = subsequence.length();
        int textLength = text.length();

        // When the budget covers deleting the whole subsequence, every position from 0 through
        // textLength is an empty match costing subsequenceLength edits. For example, "ab" with
        // maxDistance 2 on "xyz" yields four matches, at 0, 1, 2 and 3.
        if (maxDistance >= subsequenceLength) {
            return IntStream.rangeClosed(0, textLength).boxed()
                    .map(n -> new Match(n, n, subsequenceLength)).collect(Collectors.toList());
        }

        // This call relies on maxDistance being less than subsequenceLength, which the early
        // return above guarantees.
        Map<Character, Integer> charToFirstSubSequenceIndex = makeCharToFirstSubsequenceIndex(subsequence, maxDistance);
        List<Match> matches = new ArrayList<>();
        List<Candidate> candidates = new ArrayList<>();


        for (int i = 0; i < textLength; i++) {
            List<Candidate> nextCandidates = new ArrayList<>();
            char curChar = text.charAt(i);
            //If char exists in subsequence, start new match candidate
            Integer candidateIndex = charToFirstSubSequenceIndex.get(curChar);
            // candidateIndex is both the number of leading subsequence characters skipped, used as
            // the starting distance, and the position this character matched; the candidate
            // therefore next expects candidateIndex + 1.
            if (candidateIndex != null) {
                // If the character matched is the last subsequence character, the match is
                // complete at once and spans just this one text character.
                if (candidateIndex + 1 == subsequenceLength) {
                    matches.add(new Match(i, i + 1, candidateIndex));
                } else {
                    nextCandidates.add(new Candidate(i, candidateIndex + 1, candidateIndex));
                }
            }

            for (Candidate candidate : candidates) {
                char subsequenceChar = subsequence.charAt(candidate.getSubSequenceIndex());
                // An exact match moves the candidate forward one subsequence character at no cost.
                if (subsequenceChar == curChar) {
                    if (candidate.getSubSequenceIndex() + 1 == subsequenceLength) {
                        matches.add(new Match(candidate.getStart(), i + 1, candidate.getDistance()));
                    } else {
                        nextCandidates.add(new Candidate(candidate.getStart(),
                                candidate.getSubSequenceIndex() + 1,
                                candidate.getDistance()));
                    }
                } else {
                    // A candidate that has already spent the whole budget cannot absorb a
                    // mismatch, so it is dropped.
                    if (candidate.getDistance() == maxDistance) {
                        continue;
                    }
                    // Insertion branch: the text character is treated as extra, and the candidate
                    // keeps waiting for the same subsequence character at one more edit.
                    nextCandidates.add(
                            new Candidate(candidate.getStart(),
                                    candidate.getSubSequenceIndex(),
                                    candidate.getDistance() + 1));

                    // Substitution branch: only kept when text remains to continue it and the
                    // subsequence is not yet exhausted. A substitution that would finish the
                    // subsequence is instead handled by j = 1 in the loop below.
                    if (i + 1 < textLength) {
                        if (candidate.getSubSequenceIndex() + 1 < subsequenceLength) {
                            nextCandidates.add(
                                    new Candidate(candidate.getStart(),
                                            candidate.getSubSequenceIndex() + 1,
                                            candidate.getDistance() + 1));
                        }
                    }

                    // Deletion branch: this loop tries skipping j expected characters, j edits,
                    // and matching the current character after them, with j limited by the
                    // remaining budget.
                    for (int j = 1; j < maxDistance - candidate.getDistance() + 1; ++j) {
                        // Running off the end means the current character replaces the expected
                        // one and the other j - 1 are deleted. With index 1 of "abc" and j = 2,
                        // that yields a match costing two more edits.
                        if (candidate.getSubSequenceIndex() + j == subsequenceLength) {
                            matches.add(
                                    new Match(candidate.getStart(),
                                            i + 1,
                                            candidate.getDistance() + j));
                            break;
                        }
                        if (subsequence.charAt(candidate.getSubSequenceIndex() + j) == curChar) {
                            if (candidate.getSubSequenceIndex() + j + 1 == subsequenceLength) {
                                matches.add(
                                        new Match(candidate.getStart(),
                                                i + 1,
                                                candidate.getDistance() + j));
                            } else {
                                nextCandidates.add(
                                        new Candidate(candidate.getStart(),
                                                candidate.getSubSequenceIndex() + 1 + j,
                                                candidate.getDistance() + j));
                                // Only the smallest j whose character matches is kept, because a
                                // larger j would cost more edits from the same state.
                                break;
                            }
                        }
                    }
                }
            }
            // Candidates opened or advanced on this character are examined only from the next
            // character on.
            candidates = nextCandidates;
        }

        for (Candidate candidate : candidates) {
            // Candidates still open at the end of the text count their unmatched subsequence
            // characters as deletions. For "abc" with maxDistance 1, a candidate at index 2 with
            // distance 0 costs 0 + 3 - 2 = 1 and is accepted.
            int matchedPatternLength = candidate.getDistance() + subsequenceLength - candidate.getSubSequenceIndex();
            if (matchedPatternLength <= maxDistance) {
                matches.add(new Match(candidate.getStart(), textLength, matchedPatternLength));
            }

        }

        // Overlapping raw matches are grouped, reduced to one best match per group, and returned
        // in sorted order.
        return FuzzySearchUtils.groupMatches(matches).stream().map(FuzzySearchUtils::findBestMatchInGroup).sorted().collect(Collectors.toList());
    }

    /**
     * Maps each of the first maxDistance + 1 characters of the subsequence
     * to the index of its first occurrence.
     *
     * @param subsequence     searched string
     * @param maxDistance     maximum number of differences
     * @return map of character to its first index in the subsequence prefix
     */
    public static Map<Character, Integer> makeCharToFirstSubsequenceIndex(String subsequence, int maxDistance) {
        // Throws StringIndexOutOfBoundsException when maxDistance + 1 exceeds the subsequence
        // length; search avoids this through its early return.
        String subStr = subsequence.substring(0, maxDistance + 1);

        int l = subStr.length();
        List<Pair<Character, Integer>> charIndexPairs = new ArrayList<>();
        // Pairs are collected from the last index down to 0, and the merge function keeps the
        // later value, so each character maps to its first index. For "aba" with maxDistance 2,
        // 'a' maps to 0 and 'b' maps to 1.
        while (--l >= 0) {
            charIndexPairs.add(Pair.of(subStr.charAt(l), l));
        }

        return charIndexPairs.stream()
                .collect(
                        Collectors.toMap(
                                Pair::getLeft, Pair::getRight, (previous, current) -> current, HashMap::new));
    }
}
