/*
 * Finds substrings of the text within maxDistance edits of the subsequence by splitting it into
 * maxDistance + 1 equal pieces, since any such match must contain at least one piece unchanged.
 * Each piece is located with ExactSearch inside a window where it could sit in a match. The hit is
 * then grown rightwards with the rest of the subsequence. It is then grown leftwards with the
 * reversed prefix against reversed preceding text, using only the budget the right side left over.
 * Both expansions run an edit-distance column over the text prefix and return the cheapest prefix
 * length. Raw matches are grouped through FuzzySearchUtils and the best of each group is returned
 * sorted.
 */
package com.dorsadex.automl.autotagging;

import com.dorsadex.automl.autotagging.model.ExpandedMatch;
import com.dorsadex.automl.autotagging.model.Match;
import com.dorsadex.automl.autotagging.util.FuzzySearchUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Find string in text which is subsequence with Levenshtein distance not greater maxDistance.
 * The main idea of this algorithm is pigeonhole principle.
 * Suppose the pattern to be found appear in the text being searched.
 * Than at least one of the k + 1 pieces has to match with some piece in the text.
 */
public final class LevenshteinNgramSearch {

    private LevenshteinNgramSearch() {
    }

    /**
     * Entry point of the algorithm of search Ngram string in given text.
     *
     * @param subSequence search Ngram-string
     * @param text        text for searching
     * @param maxDistance max Levenshtein distance between subSequence and a finding string in the text
     * @return list of founded substrings
     */
    public static List<Match> search(String subSequence, String text, int maxDistance) {

        int patternLength = subSequence.length();
        int textLength = text.length();

        // For example, a length of 10 with maxDistance 2 gives pieces of length 3. A pattern no
        // longer than maxDistance gives 0 and is rejected.
        int pieceLength = patternLength / (maxDistance + 1);
        if (pieceLength == 0) {
            throw new IllegalArgumentException("The subSequence length should be greater maxDistance");
        }

        List<Match> matches = new ArrayList<>();

        // With length 10 and pieceLength 3, the pieces start at 0, 3 and 6. Any leftover tail
        // character belongs to the right remainder of the last piece.
        for (int startPieceIndex = 0; startPieceIndex < patternLength - pieceLength + 1; startPieceIndex += pieceLength) {
            int endPieceIndex = startPieceIndex + pieceLength;
            // The prefix is reversed so that expanding leftwards becomes a forward prefix match
            // against the reversed text before the hit.
            String leftSubSequence = StringUtils.reverse(subSequence.substring(0, startPieceIndex));
            String rightSubSequence = subSequence.substring(endPieceIndex);

            // A piece at offset startPieceIndex cannot begin earlier in the text than that offset
            // minus the allowed edits.
            int searchStart = Math.max(0, startPieceIndex - maxDistance);
            // This is passed as ExactSearch's inclusive end bound, which limits the piece to where
            // the pattern could still fit within the budget.
            int searchEnd = Math.min(textLength, (textLength - patternLength) + endPieceIndex + maxDistance);

            List<Match> exactPieceMatches =
                    ExactSearch.search(subSequence.substring(startPieceIndex, endPieceIndex),
                            text,
                            searchStart,
                            searchEnd);

            for (Match match : exactPieceMatches) {
                int startMatchIndex = match.getStart();
                // The right window runs from the end of the piece to where the full pattern would
                // end, plus maxDistance, clipped to the text.
                String txtRight =
                        text.substring(
                                startMatchIndex + pieceLength,
                                Math.min(textLength, startMatchIndex - startPieceIndex + patternLength + maxDistance));

                Optional<ExpandedMatch> rightMatchO =
                        expandMatch(rightSubSequence, txtRight, maxDistance);

                if (rightMatchO.isPresent()) {
                    ExpandedMatch rightMatched = rightMatchO.get();
                    // Edits spent on the right side are subtracted from the budget for the left
                    // side, so the total never exceeds maxDistance.
                    int rightExtension = rightMatched.getDistance();
                    // The left window is startPieceIndex plus the remaining budget characters
                    // long, ending at the piece and clipped at 0.
                    String txtLeft =
                            text.substring(Math.max(0, startMatchIndex - startPieceIndex - (maxDistance - rightExtension)),
                                    startMatchIndex);
                    txtLeft = StringUtils.reverse(txtLeft);

                    Optional<ExpandedMatch> leftMatchO =
                            expandMatch(leftSubSequence, txtLeft, maxDistance - rightExtension);

                    if (leftMatchO.isPresent()) {
                        ExpandedMatch leftMatch = leftMatchO.get();
                        int leftExtension = leftMatch.getDistance();

                        // Expanded sizes are counts of text characters consumed, so the match
                        // grows outward from the piece by those amounts on each side.
                        int start = startMatchIndex - leftMatch.getExpandedSize();
                        int end = startMatchIndex + pieceLength + rightMatched.getExpandedSize();
                        matches.add(new Match(start, end, leftExtension + rightExtension));
                    }
                }
            }
        }

        return FuzzySearchUtils.groupMatches(matches)
                .stream().map(FuzzySearchUtils::findBestMatchInGroup)
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * Try to extend a find match.
     *
     * @param subSequence searching string
     * @param text      text for searching
     * @param maxDistance maximum distance of Levenshtein between extension and found substring in text
     * @return expanded match
     */
    private static Optional<ExpandedMatch> expandMatch(String subSequence, String text, int maxDistance) {
        int lenSubSequence = subSequence.length();
        // The banded variant is used when the subsequence is long relative to the budget. With
        // maxDistance 3 the threshold is 10, so a length of 11 takes the banded path.
        if (lenSubSequence > Math.max(maxDistance * 2, 10)) {
            return expandMatchBanded(subSequence, text, maxDistance);
        } else {
            return expandMatchFull(subSequence, text, maxDistance);
        }
    }

    private static Optional<ExpandedMatch> expandMatchFull(String subSequence, String text, int maxDistance) {
        int lenSubSequence = subSequence.length();
        // An empty subsequence matches at zero cost while consuming no text.
        if (lenSubSequence == 0) {
            return Optional.of(new ExpandedMatch(0, 0));
        }

        // column[k] holds the edit distance between the first k + 1 subsequence characters and the
        // text consumed so far, starting from 1..n against empty text.
        int[] column = IntStream.rangeClosed(1, lenSubSequence).toArray();
        int lastDistance = lenSubSequence;

        int positionWithMinDistance = -1;
        int minDistance = lenSubSequence;

        int lenText = text.length();
        for (int posText = 0; posText < lenText; ++posText) {
            // diagonal and lastDistance start from the boundary row, where the empty subsequence
            // against posText characters costs posText.
            int diagonal = posText;
            lastDistance = posText + 1;
            for (int posSubSequence = 0; posSubSequence < column.length; ++posSubSequence) {
                int previousRowValue = column[posSubSequence];
                int substitution = diagonal + (text.charAt(posText) != subSequence.charAt(posSubSequence) ? 1 : 0);
                int insertion = previousRowValue + 1;
                int deletion = lastDistance + 1;

                int newColumnValue = Stream.of(substitution, insertion, deletion).min(Integer::compareTo).orElse(0);
                column[posSubSequence] = newColumnValue;
                lastDistance = newColumnValue;
                diagonal = previousRowValue;
            }

            // Using <= instead of < means that among equal distances the longer text prefix wins.
            if (lastDistance <= minDistance) {
                minDistance = lastDistance;
                positionWithMinDistance = posText;
            } else {
                // Stops once no cell in the column is below the best full-subsequence distance
                // found so far.
                int curMin = Arrays.stream(column).min().orElse(0);
                if (curMin >= minDistance) {
                    break;
                }
            }
        }

        if (minDistance <= maxDistance) {
            // The expanded size is the number of text characters up to and including the best
            // position.
            return Optional.of(new ExpandedMatch(minDistance, positionWithMinDistance + 1));
        }

        return Optional.empty();
    }

    private static Optional<ExpandedMatch> expandMatchBanded(String subSequence, String text, int maxDistance) {
        int lenSubSequence = subSequence.length();
        if (lenSubSequence == 0) {
            return Optional.of(new ExpandedMatch(0, 0));
        }

        // Same recurrence as expandMatchFull, but each column is computed only over subsequence
        // indices from firstL up to lastL, where values can still be within needDistance.
        int[] column = IntStream.rangeClosed(1, lenSubSequence).toArray();
        int lastDistance = lenSubSequence;

        int positionWithMinDistance = -1;
        int minDistance = lenSubSequence;

        int needDistance = maxDistance;

        int firstL = 0;
        int lastL = lenSubSequence - 1;

        int lenText = text.length();
        for (int posText = 0; posText < lenText; ++posText) {

            int oldFirstL = firstL;

            // This is the exclusive upper index for the current column: the previous band's last
            // index plus one, capped at the subsequence length.
            int lastLInBand = Math.min(lenSubSequence, lastL + 1);

            int diagonal = posText;
            lastDistance = posText + 1;

            // The band restarts at index 0 only while the boundary cost posText + 1 is still
            // within budget; -1 marks that no cell is within budget yet.
            if (lastDistance <= needDistance) {
                firstL = 0;
                lastL = 0;
            } else {
                firstL = -1;
                lastL = -1;
            }

            for (int l = oldFirstL; l < lastLInBand; ++l) {
                int previousRowValue = column[l];
                int substitution = diagonal + (text.charAt(posText) != subSequence.charAt(l) ? 1 : 0);
                int insertion = previousRowValue + 1;
                int deletion = lastDistance + 1;

                int newColumnValue = Stream.of(substitution, insertion, deletion).min(Integer::compareTo).orElse(0);
                column[l] = newColumnValue;
                lastDistance = newColumnValue;
                diagonal = previousRowValue;
                if (lastDistance <= needDistance) {
                    if (firstL == -1) {
                        firstL = l;
                    }
                    // A cell within budget, with slack s = needDistance - value, can keep up to s
                    // further cells within budget, so the band extends s cells past it.
                    lastL = Math.max(lastL, l + 1 + (needDistance - lastDistance));
                }
            }

            // When no cell in the column is within budget, no longer text prefix can come back
            // under it, so the scan ends.
            if (firstL == -1) {
                break;
            }

            // lastDistance is the full-subsequence distance only when the band reached the last
            // subsequence index.
            if (lastLInBand == lenSubSequence) {

                if (lastDistance <= minDistance) {
                    minDistance = lastDistance;
                    positionWithMinDistance = posText;
                    // Tightening needDistance to the best distance found narrows later bands; ties
                    // are still accepted through <=.
                    if (minDistance < needDistance) {
                        needDistance = minDistance;
                    }
                }

            }
        }

        if (minDistance <= maxDistance) {
            return Optional.of(new ExpandedMatch(minDistance, positionWithMinDistance + 1));
        }

        return Optional.empty();
    }

}
