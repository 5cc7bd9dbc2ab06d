/*
 * Assigns an integer code to each string outcome the first time it is seen and keeps both
 * directions in sorted maps. It can then write the code-to-label table to outcome-lookup.txt in a
 * given folder. Codes start at the starting index and advance by the step size. The multi-class
 * factory therefore yields 1, 2, 3, and the binary factory yields -1, then 1, then 3.
 */
package com.dorsadex.nlp.uima.vowpal;

import com.dorsadex.mlbridge.ml.codec.outcome.OutcomeEncoder;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VowpalWabbitOutcomeEncoder implements OutcomeEncoder<String, Integer> {

    private static final long serialVersionUID = -4592095619017878663L;

    private final Map<String, Integer> map = new TreeMap<>();
    private final Map<Integer, String> reverseMap = new TreeMap<>();
    private final int stepSize;
    private int nextIndex;

    public VowpalWabbitOutcomeEncoder() {
        nextIndex = 1;
        stepSize = 1;
    }

    public VowpalWabbitOutcomeEncoder(int startingIndex, int stepSize) {
        nextIndex = startingIndex;
        this.stepSize = stepSize;
    }

    public static VowpalWabbitOutcomeEncoder getMultiClassEncoder() {
        return new VowpalWabbitOutcomeEncoder(1, 1);
    }

    public static VowpalWabbitOutcomeEncoder getBinaryClassEncoder() {
        return new VowpalWabbitOutcomeEncoder(-1, 2);
    }

    @Override
    public Integer encode(String s) {
        if (s == null) {
            return null;
        }
        // A repeated label keeps its first code. Only a new label consumes the next index.
        if (!map.containsKey(s)) {
            map.put(s, nextIndex);
            reverseMap.put(nextIndex, s);
            nextIndex += stepSize;
        }
        return map.get(s);
    }

    @Override
    public String decode(Integer i) {
        if (i == null) {
            return null;
        }
        // A code that was never assigned has no entry and comes back as null.
        return reverseMap.get(i);
    }

    public void finalizeOutcomeSet(File folder) throws IOException {
        File file = new File(folder, "outcome-lookup.txt");

        // Sorted by code, so with the binary encoder the -1 line comes before the 1 line. There is
        // one line per distinct label.
        List<Integer> list = new ArrayList<>(map.values());
        Collections.sort(list);

        try (PrintWriter writer = new PrintWriter(file)) {
            for (int outcomeIndex : list) {
                // Each line is the code, a space and the label, for example "1 positive".
                writer.format("%d %s%n", outcomeIndex, reverseMap.get(outcomeIndex));
            }
        }
    }
}
