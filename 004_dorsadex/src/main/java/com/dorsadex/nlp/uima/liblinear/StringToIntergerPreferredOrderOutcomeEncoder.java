/*
 * Maps string outcomes to integer codes starting at 1, letting outcomes from a preferred ordering
 * claim fixed codes. A JSON list of string lists gives each outcome its 1-based position within
 * its list. encode hands out codes on first sight and decode reverses them. finalizeOutcomeSet
 * writes the code table to outcome-lookup.txt.
 */
package com.dorsadex.nlp.uima.liblinear;

import com.dorsadex.mlbridge.ml.codec.outcome.OutcomeEncoder;
import com.dorsadex.nlp.uima.util.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StringToIntergerPreferredOrderOutcomeEncoder implements OutcomeEncoder<String, Integer> {

    private static final long serialVersionUID = -4592095619017878663L;

    private final Map<String, Integer> map        = new TreeMap<>();
    private final Map<Integer, String> reverseMap = new TreeMap<>();
    private final Map<String, Integer> preferredOrderMap = new HashMap<>();

    /**
     * Next code given to a non-preferred or displaced outcome; after each assignment it is
     * advanced past codes already in reverseMap.
     */
    private int nextIndex;

    public StringToIntergerPreferredOrderOutcomeEncoder( String preferredOrderJson ) {
        List<List<String>> preferredOrder = GsonUtils.GSON.fromJson(preferredOrderJson, List.class);
        preferredOrderMap.putAll(buildPreferredOrderMap(preferredOrder));

        nextIndex = 1;
    }

    @Override
    public Integer encode( String outcome ) {
        if (outcome == null) {
            return null;
        }

        // Known outcomes keep their index; new outcomes without a preferred index get the next free one.
        if (map.containsKey(outcome) || !preferredOrderMap.containsKey(outcome)) {
            if (!map.containsKey(outcome)) {
                map.put(outcome, nextIndex);
                reverseMap.put(nextIndex, outcome);
                while (reverseMap.containsKey(nextIndex)) {
                    nextIndex++;
                }

            }
            return map.get(outcome);
        }

        // A new outcome with a preferred index takes it, moving any current holder to the next free index.
        int preferredIndex = preferredOrderMap.get(outcome);
        // Trace with preferred A=1: encode("X") gives X code 1 and moves nextIndex to 2.
        // encode("A") then moves X to 2, gives A code 1 and moves nextIndex to 3. X's code
        // therefore changes after it was first returned.
        if (reverseMap.containsKey(preferredIndex)) {
            String displacedOutcome = reverseMap.get(preferredIndex);
            reverseMap.put(nextIndex, displacedOutcome);
            map.put(displacedOutcome, nextIndex);
        }

        map.put(outcome, preferredIndex);
        reverseMap.put(preferredIndex, outcome);
        while (reverseMap.containsKey(nextIndex)) {
            nextIndex++;
        }

        return preferredIndex;
    }

    @Override
    public String decode( Integer encodedOutcome ) {
        if (encodedOutcome == null)
            return null;
        return reverseMap.get(encodedOutcome);
    }

    public void finalizeOutcomeSet( File destinationDirectory ) throws IOException {
        File outcomeLookup = new File(destinationDirectory, "outcome-lookup.txt");
        try (PrintWriter lookupWriter = new PrintWriter(outcomeLookup)) {
            // Lines are ordered by code, e.g. "1 A" then "2 X".
            List<Integer> outcomes = new ArrayList<>(map.values());
            Collections.sort(outcomes);
            for (int outcomeIndex : outcomes) {
                lookupWriter.format("%d %s%n", outcomeIndex, reverseMap.get(outcomeIndex));
            }
        }
    }

    /**
     * Outcomes repeated across lists keep the position from the last list: [["A","B"],["C","A"]]
     * gives A=2, B=2, C=1.
     */
    private static Map<String, Integer> buildPreferredOrderMap(List<List<String>> preferredOrder) {
        Map<String, Integer> preferredOrderMap = new HashMap<>();
        for (List<String> outcomes : preferredOrder) {
            for (int i = 0; i < outcomes.size(); i++) {
                preferredOrderMap.put(outcomes.get(i), i + 1);
            }
        }
        return preferredOrderMap;
    }
}
