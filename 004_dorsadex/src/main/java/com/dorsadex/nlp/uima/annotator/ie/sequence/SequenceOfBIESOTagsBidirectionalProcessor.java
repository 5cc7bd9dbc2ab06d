/*
 * Picks a BIESO tag path for a token sequence by decoding it with two Viterbi instances, merging
 * their paths token by token, and then keeping, for each merged B..E span, whichever of the three
 * paths scores it best. Score keys are cut to their first character before decoding. The full
 * labels are restored at the end from a prefix-to-label map built from the first position's
 * scores. selectBestSegments finds span bounds on the merged path and reads the same indexes in
 * both decoded lists, so every list must cover the same positions.
 */
package com.dorsadex.nlp.uima.annotator.ie.sequence;

import com.dorsadex.nlp.uima.annotator.ie.sequence.viterbi.OpenEndedBiesoViterbi;
import com.dorsadex.nlp.uima.annotator.ie.sequence.viterbi.OpenEndedReversedBiesoViterbi;
import com.dorsadex.nlp.uima.annotator.ie.sequence.viterbi.Viterbi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Be sure that input Map<String, Double> has no non-entity keys in model results.
 * BIO/OO tags are not permitted
 */
public class SequenceOfBIESOTagsBidirectionalProcessor implements SequenceOfTagsProcessor {

    private Viterbi infViterbi;
    private Viterbi revViterbi;

    public SequenceOfBIESOTagsBidirectionalProcessor() {
        this.infViterbi = new OpenEndedBiesoViterbi();
        this.revViterbi = new OpenEndedReversedBiesoViterbi();
    }

    public SequenceOfBIESOTagsBidirectionalProcessor(Viterbi infViterbi, Viterbi revViterbi) {
        this.infViterbi = infViterbi;
        this.revViterbi = revViterbi;
    }

    @Override
    public List<Outcome> process(List<Map<String, Double>> sequenceOfBIESOTagsInBIESOSchemeWithScores) {
            //Reduce labels to their BIESO prefix
            List<Map<String, Double>> firstCharKeysSequence = sequenceOfBIESOTagsInBIESOSchemeWithScores.stream()
                    .map(this::toFirstCharMap)
                    .collect(Collectors.toList());
            // Decode the sequence in forward and reverse direction
            List<Outcome> inferenceSequence = infViterbi.process(firstCharKeysSequence);
            List<Outcome> reverseSequence = revViterbi.process(firstCharKeysSequence);

        List<Outcome> mergedSequence = mergeOutcomes(inferenceSequence, reverseSequence);
        //Select best segments from all outcomes (according to average segment score)
        return selectBestSegments(inferenceSequence, reverseSequence, mergedSequence, buildLabelMap(sequenceOfBIESOTagsInBIESOSchemeWithScores));
    }

    /**
     * Walks both paths together while tracking whether an entity is open: outside, pickBegin
     * prefers a B from either path, and inside, mergeInside reconciles the pair. The state opens
     * when either token is B and closes when breaksEntity holds, so an inference E paired with a
     * reverse B keeps the entity open and emits I. Example: inference B,E,O,O against reverse
     * O,B,E,O yields B,I,E,O.
     */
    private List<Outcome> mergeOutcomes(List<Outcome> inference, List<Outcome> reverse) {
        boolean insideSequence = false;
        List<Outcome> merged = new ArrayList<>();
        for (int i = 0; i < inference.size(); i++) {
            Outcome inferenceToken = inference.get(i);
            Outcome reverseToken = reverse.get(i);
            Outcome mergedToken = insideSequence ? mergeInside(inferenceToken, reverseToken) : pickBegin(inferenceToken, reverseToken);
            merged.add(mergedToken);
            // the state flips when an entity starts (outside) or breaks (inside)
            insideSequence = (insideSequence ? breaksEntity(inferenceToken, reverseToken) : hasBegin(inferenceToken, reverseToken)) != insideSequence;
        }
        return merged;
    }

    /**
     * Returns the reverse token only when it is B and the inference token is not; otherwise the
     * inference token wins, including when neither is B.
     */
    private static Outcome pickBegin(Outcome inference, Outcome reverse) {
        return isBegin(inference) || !isBegin(reverse) ? inference : reverse;
    }

    private static boolean isBegin(Outcome outcome) {
        return "B".equals(outcome.getName());
    }

    private Outcome mergeInside(Outcome inference, Outcome reverse) {
        Outcome mergeInside = inference;

        String inferenceInsideTag = inference.getName();
        String reverseInsideTag = reverse.getName();

        // An E against a B, in either order, is turned into I, scored with the mean of both; e.g.
        // 0.8 and 0.6 give 0.7.
        if (isBoundaryPair(inferenceInsideTag, reverseInsideTag)) {
            double score = (inference.getScore() + reverse.getScore()) / 2;
            mergeInside = new Outcome("I", score);
        } else {
            // The reverse token replaces the inference one unless inference is I, or inference is
            // E and reverse is not I; so inference O against reverse E gives E, while inference E
            // against reverse O keeps E.
            if (!isInside(inference) && (isInside(reverse) || !isEnd(inference))) {
                mergeInside = reverse;
            }
        }
        return mergeInside;
    }

    private static boolean hasBegin(Outcome inference, Outcome reverse) {
        return isBegin(inference) || isBegin(reverse);
    }

    private boolean breaksEntity(Outcome inference, Outcome reverse) {
        return !isInside(inference) && !isInside(reverse) &&
                !isBoundaryPair(inference.getName(), reverse.getName());
    }

    private static boolean isEnd(Outcome o1) {
        return "E".equals(o1.getName());
    }

    private static boolean isBoundaryPair(String inferenceInsideTag, String reverseInsideTag) {
        return isEndBeginPair(inferenceInsideTag, reverseInsideTag) || isBeginEndPair(inferenceInsideTag, reverseInsideTag);
    }

    private static boolean isInside(Outcome outcome) {
        return "I".equals(outcome.getName());
    }

    private static boolean isBeginEndPair(String inf, String rev) {
        return isBegin(inf) && isEnd(rev);
    }

    private static boolean isEndBeginPair(String inf, String rev) {
        return isEnd(inf) && isBegin(rev);
    }

    private static boolean isEnd(String s) {
        return "E".equals(s);
    }

    private static boolean isBegin(String s) {
        return "B".equals(s);
    }

    /**
     * Emits the merged path with full labels, then at each merged E compares the three paths'
     * averages over the span from the last merged B (or position 0 if none yet) to that E. A path
     * replaces the span only if it strictly beats both others, so ties keep the merged labels;
     * names absent from labelMap come out null.
     */
    private List<Outcome> selectBestSegments(List<Outcome> infList, List<Outcome> revList, List<Outcome> mergedList, Map<String, String> labelMap) {

        List<Outcome> result = new ArrayList<>();
        int segmentStart = 0;
        for (int i = 0; i < mergedList.size(); i++) {
            Outcome mergedOutcome = mergedList.get(i);
            String biesoOutcomeName = labelMap.get(mergedOutcome.getName());
            result.add(new Outcome(biesoOutcomeName, mergedOutcome.getScore()));
            if (isBegin(mergedOutcome)) {
                segmentStart = i;
            } else if (isEnd(mergedOutcome)) {
                double segmInfAvgScore = averageSegmentScore(infList.subList(segmentStart, i + 1));
                double segmRevAvgScore = averageSegmentScore(revList.subList(segmentStart, i + 1));
                double segmMrgAvgScore = averageSegmentScore(mergedList.subList(segmentStart, i + 1));

                if (segmInfAvgScore > segmRevAvgScore && segmInfAvgScore > segmMrgAvgScore) {
                    relabelRange(infList, result, segmentStart, i + 1, labelMap);
                } else if (segmRevAvgScore > segmInfAvgScore && segmRevAvgScore > segmMrgAvgScore) {
                    relabelRange(revList, result, segmentStart, i + 1, labelMap);
                }
            }
        }

        return result;
    }

    private static void relabelRange(List<Outcome> sourceList, List<Outcome> result, int start, int end, Map<String, String> labelMap) {
        for (int i = start; i < end; i++) {
            String outcomeName = labelMap.get(sourceList.get(i).getName());
            result.set(i, new Outcome(outcomeName, sourceList.get(i).getScore()));
        }
    }

    /**
     * Averages the scores of non-O tokens up to and including the first E, returning 0 unless both
     * a B and that E were seen. Example: B 0.9, O 0.5, I 0.6, E 0.9 gives (0.9+0.6+0.9)/3 = 0.8.
     */
    private static double averageSegmentScore(List<Outcome> outcomeList) {
        double segmetSum = 0.0;
        int tokenCount = 0;

        boolean hasBeginTag = false;
        boolean hasEndTag = false;

        for (Outcome outcome : outcomeList) {
            String segTag = outcome.getName();
            if ("O".equals(segTag)) {
                continue;
            }
            segmetSum += outcome.getScore();
            tokenCount++;
            if (isBegin(outcome)) {
                hasBeginTag = true;
            }
            if (isEnd(outcome)) {
                hasEndTag = true;
                break;
            }
        }

        if (hasBeginTag && hasEndTag) {
            return segmetSum / tokenCount;
        } else {
            return 0.0;
        }
    }

    /**
     * Maps each first character to the full label found in the first position's score map, so
     * every position is expected to use that same label set; an empty sequence gives an empty map.
     */
    private Map<String, String> buildLabelMap(List<Map<String, Double>> initSequence) {
        return initSequence.stream()
                .findFirst()
                .orElse(new HashMap<>())
                .entrySet().stream()
                .collect(Collectors.toMap(this::labelFirstChar, Map.Entry::getKey));
    }


    private List<Map<String, Double>> toFirstCharKeys(List<Map<String, Double>> sequenceList) {
        return sequenceList.stream().map(this::toFirstCharMap).collect(Collectors.toList());
    }

    private static String firstChar(String key) {
        return key.substring(0, 1);
    }

    /**
     * Applied to every position; two labels with the same first character make Collectors.toMap
     * throw IllegalStateException.
     */
    private Map<String, Double> toFirstCharMap(Map<String, Double> inputMap) {
        return inputMap.entrySet().stream().collect(Collectors.toMap(this::firstCharKey, Map.Entry::getValue));
    }

    private String firstCharKey(Map.Entry entry) {
        Object key = entry.getKey();
        return ((String) key).substring(0, 1);
    }

    private String labelFirstChar(Map.Entry entry) {
        Object key = entry.getKey();
        return ((String) key).substring(0, 1);
    }
}
