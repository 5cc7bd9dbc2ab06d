/*
 * Plain settings holder for dataset sensitivity statistics, set once in the constructor and read
 * through getters.
 */
package com.dorsadex.vds.sdk.run.config;

/**
 * Settings of the dataset sensitivity statistics: bootstrap test-set ratio and iteration count.
 */
public class DatasetSensitivityConfiguration {

    /**
     * Stored as given; nothing here checks that the ratio lies between 0 and 1 or that the count
     * is positive.
     */
    private double bootstrapTestSetRatio;
    private int numberOfBootstrapIteration;

    public DatasetSensitivityConfiguration(double bootstrapTestSetRatio, int numberOfBootstrapIteration) {
        this.bootstrapTestSetRatio = bootstrapTestSetRatio;
        this.numberOfBootstrapIteration = numberOfBootstrapIteration;
    }

    public double getBootstrapTestSetRatio() {
        return bootstrapTestSetRatio;
    }

    public int getNumberOfBootstrapIteration() {
        return numberOfBootstrapIteration;
    }
}
