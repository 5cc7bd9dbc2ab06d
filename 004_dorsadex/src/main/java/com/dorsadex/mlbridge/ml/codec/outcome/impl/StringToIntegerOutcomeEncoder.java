/*
 * Gives each new outcome string the next integer code and keeps both directions in one Guava
 * BiMap, so decode is a lookup in the inverse view. Codes start at 1 and have no gaps while
 * entries are only added: this class never removes any. finalizeOutcomeSet dumps the map as a
 * plain text lookup file.
 */
package com.dorsadex.mlbridge.ml.codec.outcome.impl;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.dorsadex.mlbridge.ml.codec.outcome.OutcomeEncoder;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Numbers outcomes 1, 2, 3 … in the order they are first seen.
 */
public class StringToIntegerOutcomeEncoder implements OutcomeEncoder<String, Integer> {

    private static final long serialVersionUID = 1L;

    private final BiMap<String, Integer> outcomeMap = HashBiMap.create();

    @Override
    public Integer encode(String outcome) {
        // A null outcome gets no code and is not stored, so it does not consume a number.
        if (outcome == null) {
            return null;
        }
        Integer code = outcomeMap.get(outcome);
        if (code == null) {
            // With a=1 and b=2 stored, an unseen outcome c gets 2 + 1 = 3.
            code = outcomeMap.size() + 1;
            outcomeMap.put(outcome, code);
        }
        return code;
    }

    @Override
    public String decode(Integer encodedOutcome) {
        if (encodedOutcome == null) {
            return null;
        }
        return outcomeMap.inverse().get(encodedOutcome);
    }

    /**
     * Returns the live map, not a copy, so changes made through it change what encode and decode
     * return.
     */
    public BiMap<String, Integer> getOutcomeMap() {
        return outcomeMap;
    }

    /**
     * Writes outcome-lookup.txt: one "code outcome" line per outcome, in ascending code order.
     */
    @Override
    public void finalizeOutcomeSet(File trainingDirectory) throws IOException {
        // A TreeMap copy of the inverse view sorts by code, so the lines come out as 1, 2, 3
        // whatever order the HashBiMap iterates in.
        Map<Integer, String> byCode = new TreeMap<>(outcomeMap.inverse());
        try (PrintWriter lookupWriter = new PrintWriter(new File(trainingDirectory, "outcome-lookup.txt"),
                StandardCharsets.UTF_8)) {
            for (Map.Entry<Integer, String> entry : byCode.entrySet()) {
                lookupWriter.format("%d %s%n", entry.getKey(), entry.getValue());
            }
        }
    }
}
