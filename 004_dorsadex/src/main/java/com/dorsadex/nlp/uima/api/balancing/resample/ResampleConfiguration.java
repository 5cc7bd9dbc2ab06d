/*
 * Holds the resampling settings read by ConfiguredBaseBalancer: a mode name, a ratio and a random
 * seed. ConfiguredBaseBalancer compares the mode case-insensitively against UNDERSAMPLE; any other
 * non-null mode oversamples, and a null mode turns resampling off. Value equality lets holders
 * such as BaseMlConfig compare configurations.
 */
package com.dorsadex.nlp.uima.api.balancing.resample;

import java.io.Serializable;
import java.util.Objects;

/**
 * How a training set is resampled: UNDERSAMPLE keeps a seeded random subset of each class larger
 * than ratio x the smallest class; OVERSAMPLE adds seeded random copies to each class smaller than
 * the largest class / ratio. Read by json-io from the rebalance configuration.
 */
public class ResampleConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String UNDERSAMPLE = "UNDERSAMPLE";
    public static final String OVERSAMPLE = "OVERSAMPLE";

    private String mode;
    /**
     * Defaults to 1.0, meaning fully balanced. The balancer treats any value below 1 as 1.
     */
    private double ratio = 1.0;
    /**
     * Defaults to 0; the same seed and the same input give the same resampled output.
     */
    private long seed;

    public ResampleConfiguration() {
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public long getSeed() {
        return seed;
    }

    public void setSeed(long seed) {
        this.seed = seed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResampleConfiguration)) {
            return false;
        }
        ResampleConfiguration that = (ResampleConfiguration) o;
        // Double.compare treats NaN ratios as equal and 0.0 and -0.0 as different, which stays
        // consistent with hashCode's boxing of the ratio.
        return Double.compare(ratio, that.ratio) == 0 && seed == that.seed && Objects.equals(mode, that.mode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, ratio, seed);
    }

    @Override
    public String toString() {
        return "ResampleConfiguration{mode=" + mode + ", ratio=" + ratio + ", seed=" + seed + "}";
    }
}
