/*
 * Settings holder for hyperparameter sensitivity statistics: the dataset settings plus a fold
 * count, set once and never validated here.
 */
package com.dorsadex.vds.sdk.run.config;

/**
 * Settings of the hyperparameters sensitivity statistics: bootstrap test-set ratio and iteration count, and the number of folds.
 */
public class HyperparametersSensitivityConfiguration {

    /**
     * Share of the data used as the test set in each bootstrap iteration, stored as given.
     */
    private double bootstrapTestSetRatio;
    private int numberOfBootstrapIteration;
    /**
     * Number of folds; zero or negative values are not rejected here.
     */
    private int numberOfFolds;

    public HyperparametersSensitivityConfiguration(double bootstrapTestSetRatio, int numberOfBootstrapIteration, int numberOfFolds) {
        this.bootstrapTestSetRatio = bootstrapTestSetRatio;
        this.numberOfBootstrapIteration = numberOfBootstrapIteration;
        this.numberOfFolds = numberOfFolds;
    }

    public double getBootstrapTestSetRatio() {
        return bootstrapTestSetRatio;
    }

    public int getNumberOfBootstrapIteration() {
        return numberOfBootstrapIteration;
    }

    public int getNumberOfFolds() {
        return numberOfFolds;
    }
}
