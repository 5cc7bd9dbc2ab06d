/*
 * A template for balancers. Subclasses implement balance and the two converters between lines and
 * instances. loadInstances and writeBalancedFile serve as the read and write halves around a
 * subclass's own changes to the InstanceList. The line format lives entirely in the converters;
 * this class handles only files and alphabets.
 */
package com.dorsadex.nlp.uima.api.balancing;

import cc.mallet.types.Alphabet;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.LabelAlphabet;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

/**
 * Rebalances a learner's training file: the lines are read into a mallet {@link InstanceList},
 * changed, and written back line by line.
 */
public abstract class BaseBalancer {

    public abstract void balance(String inputPath, String outputPath) throws IOException;

    /**
     * Reads every non-blank line of the file into the list (one feature and one label alphabet for
     * the whole file) and returns the count of each target.
     */
    protected Multiset<String> loadInstances(String path, InstanceList instanceList) throws IOException {
        Multiset<String> counts = HashMultiset.create();
        // Created on each call, so all instances from one file share the same alphabets, while two
        // separate loads get separate alphabets.
        Alphabet featureAlphabet = new Alphabet();
        LabelAlphabet labelAlphabet = new LabelAlphabet();
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped and the others trimmed before conversion. The converter
                // is handed counts, which are returned as they stand after the last line.
                if (StringUtils.isNotBlank(line)) {
                    instanceList.add(convertStringToInstance(line.trim(), labelAlphabet, counts, featureAlphabet));
                }
            }
        }
        return counts;
    }

    protected void writeBalancedFile(InstanceList instanceList, String path) throws IOException {
        try (Writer writer = Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8)) {
            for (Instance instance : instanceList) {
                // Nothing is written between instances, so each string from
                // convertInstanceToString must carry its own line break.
                writer.write(convertInstanceToString(instance));
            }
        }
    }

    /**
     * Receives the shared alphabets and the target counts of the current load, so one converter
     * call per line can extend all three.
     */
    protected abstract Instance convertStringToInstance(String line, LabelAlphabet labelAlphabet, Multiset<String> targetCounts,
            Alphabet featureAlphabet);

    protected abstract String convertInstanceToString(Instance instance);
}
