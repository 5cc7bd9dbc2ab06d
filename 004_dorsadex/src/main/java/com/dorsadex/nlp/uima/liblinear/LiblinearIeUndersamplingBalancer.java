/*
 * Balances liblinear training data by undersampling with IeUndersamplingFilter instead of a
 * resample configuration. balance loads all instances from the training directory along with their
 * outcome counts. The filter then prunes the list using the paths configuration, search model cost
 * and fold count, and what remains is written to the redistributed file.
 */
package com.dorsadex.nlp.uima.liblinear;

import cc.mallet.pipe.Noop;
import cc.mallet.types.InstanceList;

import com.google.common.collect.Multiset;
import com.dorsadex.nlp.uima.sampling.IeUndersamplingFilter;
import com.dorsadex.nlp.uima.util.UndersamplingPathsConfiguration;

import java.io.IOException;

public class LiblinearIeUndersamplingBalancer extends LibLinearBalancer {

    private final UndersamplingPathsConfiguration pathsConfiguration;
    private final double searchModelCost;
    private final int foldCount;

    public LiblinearIeUndersamplingBalancer( UndersamplingPathsConfiguration configuration,
            double searchModelCost, int foldCount ) {
        super();
        pathsConfiguration = configuration;
        this.searchModelCost = searchModelCost;
        this.foldCount = foldCount;
    }

    @Override
    public void balance( String trainingDirectory, String redistributedFileName ) throws IOException {

        // A Noop pipe leaves loaded instances as they are, without further transformation.
        InstanceList list = new InstanceList(new Noop());
        Multiset<String> outcomeCounts = loadInstances(trainingDirectory, list);
        IeUndersamplingFilter filter = new IeUndersamplingFilter(pathsConfiguration, trainingDirectory, searchModelCost, foldCount);
        filter.filter(list, outcomeCounts);
        writeBalancedFile(list, redistributedFileName);
    }

}
