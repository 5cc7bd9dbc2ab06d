/*
 * A feature that carries a list of other features under one name instead of a numeric value.
 * getValue always throws UnsupportedOperationException, so any code that reads the value fails on
 * this type.
 */
package com.dorsadex.nlp.uima.feature.executor;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.util.List;

public class TransformableFeature extends Feature {

    private static final long serialVersionUID = 1L;
    private static final String UNSUPPORTED_OPERATION_EXCEPTION_MESSAGE =
            "This is a temporary place-holder feature that cannot be written " +
                    "by most data writers.";

    protected List<Feature> features;

    public TransformableFeature(String name, List<Feature> features) {
        // value = 0 is a temp place holder that's not really used.
        super(name, 0);
        this.features = features;
    }

    @Override
    public double getValue() {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_MESSAGE);
    }

    /**
     * Returns the list given to the constructor itself, not a copy.
     */
    public List<Feature> getFeatures() {
        return features;
    }

}
