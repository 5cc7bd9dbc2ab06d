/*
 * LibLinear undersampling rebalancer. It builds a LiblinearIeUndersamplingBalancer from the shared
 * paths, cost and fold count, and balances training-data.liblinear in the output folder.
 */
package com.dorsadex.vds.nlp.rebalancing.undersampling;

import com.dorsadex.nlp.uima.api.balancing.BaseBalancer;
import com.dorsadex.nlp.uima.liblinear.LiblinearIeUndersamplingBalancer;

import java.nio.file.Path;

public class LiblinearIeUndersamplingTrainingSetRebalancer extends BaseIeUndersamplingTrainingSetRebalancer {
    public LiblinearIeUndersamplingTrainingSetRebalancer(Path inputModelFolder, Path outputModelFolder, double searchModelCost, int foldCount) {
        super(inputModelFolder, outputModelFolder, searchModelCost, foldCount);
    }

    @Override
    protected BaseBalancer createBalancer() {
        // A new balancer is made on each process call, using the paths fixed in the constructor.
        return new LiblinearIeUndersamplingBalancer(undersamplingPathsConfiguration, searchModelCost, foldCount);
    }

    @Override
    protected String getTrainingFileName() {
        // Backed up as training-data.liblinear-unbalanced before balancing.
        return "training-data.liblinear";
    }
}
