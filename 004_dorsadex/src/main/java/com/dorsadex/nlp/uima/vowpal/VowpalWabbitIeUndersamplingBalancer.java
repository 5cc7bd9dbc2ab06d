/*
 * Balances a Vowpal Wabbit training file by undersampling. Lines are loaded into a MALLET instance
 * list with per-target counts, filtered by an undersampling filter configured with paths, a
 * search-model cost and a fold count, and written back out.
 */
package com.dorsadex.nlp.uima.vowpal;

import cc.mallet.pipe.Noop;
import cc.mallet.types.InstanceList;

import com.google.common.collect.Multiset;
import com.dorsadex.nlp.uima.sampling.IeUndersamplingFilter;
import com.dorsadex.nlp.uima.util.UndersamplingPathsConfiguration;

import java.io.IOException;

public class VowpalWabbitIeUndersamplingBalancer extends VowpalWabbitBalancer {

    private final int foldCount;
    private final UndersamplingPathsConfiguration pathsConfiguration;
    private final double searchModelCost;

    public VowpalWabbitIeUndersamplingBalancer(UndersamplingPathsConfiguration pathsConfiguration,
            double searchModelCost, int foldCount) {
        this.pathsConfiguration = pathsConfiguration;
        this.searchModelCost = searchModelCost;
        this.foldCount = foldCount;
    }

    @Override
    public void balance(String inputPath, String outputPath) throws IOException {
        InstanceList instanceList = new InstanceList(new Noop());
        // loadInstances fills instanceList and returns the count of each target, which the filter
        // receives alongside the list.
        Multiset<String> targetCounter = loadInstances(inputPath, instanceList);

        IeUndersamplingFilter undersamplingFilter = new IeUndersamplingFilter(pathsConfiguration,
                inputPath, searchModelCost, foldCount);
        undersamplingFilter.filter(instanceList, targetCounter);

        // The same list passed to the filter is written here, in the line format produced by
        // convertInstanceToString.
        writeBalancedFile(instanceList, outputPath);
    }
}
