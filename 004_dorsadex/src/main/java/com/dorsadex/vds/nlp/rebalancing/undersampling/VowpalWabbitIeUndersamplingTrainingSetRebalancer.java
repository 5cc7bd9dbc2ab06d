/*
 * Vowpal Wabbit undersampling rebalancer. It builds a VowpalWabbitIeUndersamplingBalancer from the
 * shared paths, cost and fold count, and balances training-data.vw in the output folder.
 */
package com.dorsadex.vds.nlp.rebalancing.undersampling;

import com.dorsadex.nlp.uima.api.balancing.BaseBalancer;
import com.dorsadex.nlp.uima.vowpal.VowpalWabbitIeUndersamplingBalancer;

import java.nio.file.Path;

public class VowpalWabbitIeUndersamplingTrainingSetRebalancer extends BaseIeUndersamplingTrainingSetRebalancer {
    public VowpalWabbitIeUndersamplingTrainingSetRebalancer(Path inputModelFolder, Path outputModelFolder, double searchModelCost, int foldCount) {
        super(inputModelFolder, outputModelFolder, searchModelCost, foldCount);
    }

    @Override
    protected BaseBalancer createBalancer() {
        // A new balancer is made on each process call, using the paths fixed in the constructor.
        return new VowpalWabbitIeUndersamplingBalancer(undersamplingPathsConfiguration, searchModelCost, foldCount);
    }

    @Override
    protected String getTrainingFileName() {
        // Backed up as training-data.vw-unbalanced before balancing.
        return "training-data.vw";
    }
}
