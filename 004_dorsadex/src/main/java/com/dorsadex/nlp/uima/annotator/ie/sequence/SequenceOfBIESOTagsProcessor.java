package com.dorsadex.nlp.uima.annotator.ie.sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Be sure that input Map<String, Double> has no non-entity keys in model results.
 * Results with no entity (N) must be removed beforehand.
 * BIO/OO tags are not permitted
 */
public class SequenceOfBIESOTagsProcessor implements SequenceOfTagsProcessor {

    protected static final String BEGIN = "B";
    protected static final String INSIDE = "I";
    protected static final String SINGLE = "S";
    protected static final String OUTSIDE = "O";

    protected static final String END = "E";

    /**
     * Convert initial BIESO sequence into sequence with highest probability path
     */
    @Override
    public List<Outcome> process(List<Map<String, Double>> sequenceOfBIESOTagsInBIESOSchemeWithScores) {
        List<Outcome> outcomes = new ArrayList<>();
        // A missing prefix scores -Double.MAX_VALUE, so that move loses to any present one; two
        // such values summed reach negative infinity.
        double defaultLogLoss = getDefaultValue();
        List<String> prevBeginNodes = new ArrayList<>();
        List<String> prevEndNodes = new ArrayList<>();
        List<Double> beginPath = new ArrayList<>(); //best score of paths ending inside an entity (B or I)
        List<Double> endPath = new ArrayList<>();  //best score of paths ending outside an entity (S, O or E)
        // Both paths start at 0, so the first token may be read as B, I, S, O or E.
        beginPath.add(0D);
        endPath.add(0D);
        int step = 1;

        //Run iteration over sequence to obtain scores for each step
        List<Map<String, String>> labelMaps = new ArrayList<>();
        for (Map<String, Double> bieosScoreMap : sequenceOfBIESOTagsInBIESOSchemeWithScores) {
            // Each position has its own labelMap, where a prefix maps to the full label seen with it.
            // Within one map, a repeated prefix keeps whichever entry the HashMap yields last.
            Map<String, String> labelMap = new HashMap<>();
            labelMaps.add(labelMap);
            Map<String, Double> bieosFirstCharKeyMap = rekeyScores(bieosScoreMap, labelMap);
            double previousBeginNodeScore = beginPath.get(step - 1);
            double previousEndNodeScore = endPath.get(step - 1);;

            //Begin path:
            double beginCandidate = previousEndNodeScore + bieosFirstCharKeyMap.getOrDefault(BEGIN, defaultLogLoss);
            double insideCandidate = previousBeginNodeScore + bieosFirstCharKeyMap.getOrDefault(INSIDE, defaultLogLoss);

            //End path:
            double singleCandidate = previousEndNodeScore + bieosFirstCharKeyMap.getOrDefault(SINGLE, defaultLogLoss);
            double outsideCandidate = previousEndNodeScore + bieosFirstCharKeyMap.getOrDefault(OUTSIDE, defaultLogLoss);
            double endCandidate = previousBeginNodeScore + bieosFirstCharKeyMap.getOrDefault(END, defaultLogLoss);

            //Begin path:  pick up highest score and add to outcomes list
            if (beginCandidate > insideCandidate) {
                beginPath.add(beginCandidate);
                prevBeginNodes.add(BEGIN);
            } else {
                beginPath.add(insideCandidate);
                prevBeginNodes.add(INSIDE);
            }

            //End path: pick up highest score and add to list of outcomes
            String endNode = SINGLE;
            double endScore = singleCandidate;
            if (outsideCandidate > endScore) {
                endNode = OUTSIDE;
                endScore = outsideCandidate;
            }
            if (endCandidate > endScore) {
                endNode = END;
                endScore = endCandidate;
            }
            endPath.add(endScore);
            prevEndNodes.add(endNode);

            step++;
        }

        // Backtrack from the last step: follow the end path until an E is met, then the begin path until a B is met
        boolean isLastNodeEnd = true;
        for (int i = step - 1; i > 0; i--) {
            String node;
            if (isLastNodeEnd) {
                node = prevEndNodes.get(i - 1);
                isLastNodeEnd = !node.equals(END);
            } else {
                node = prevBeginNodes.get(i - 1);
                isLastNodeEnd = node.equals(BEGIN);
            }
            String realTag = labelMaps.get(i - 1).get(node);
            // The output carries the raw input score, not the processed one. The chosen full label
            // must exist at that position, since the Double is unboxed.
            double score = sequenceOfBIESOTagsInBIESOSchemeWithScores.get(i - 1).get(realTag);
            Outcome outcome = new Outcome(realTag, score);
            outcomes.add(outcome);
        }
        Collections.reverse(outcomes);

        return outcomes;
    }

    protected double getDefaultValue() {
        return -Double.MAX_VALUE;
    }

    private Map<String, Double> rekeyScores(Map<String, Double> input, Map<String, String> labelMap) {
        Map<String, Double> result = new HashMap<>();
        for (Map.Entry<String, Double> entry : input.entrySet()) {
            String entryKey = entry.getKey();
            String normalKey = entryKey.substring(0, 1);
            labelMap.put(normalKey, entryKey);
            result.put(normalKey, processScore(entry.getValue()));
        }
        return result;
    }

    protected double processScore(double score) {
        return score;
    }
}
