/*
 * Holds a liblinear model that can only be built through load, and getFeatureWeights hands back
 * the weights Train wrote, in feature-index order.
 */
package com.dorsadex.automl.explainer.liblinear.weighted;

import java.io.File;
import java.io.IOException;

/**
 * A linear model written by {@link Train}, read with liblinear's own model reader.
 */
public final class Model {

    private final de.bwaldvogel.liblinear.Model model;

    private Model(de.bwaldvogel.liblinear.Model model) {
        this.model = model;
    }

    public static Model load(File modelFile) throws IOException {
        return new Model(de.bwaldvogel.liblinear.Model.load(modelFile));
    }

    /**
     * One weight per feature index of the training data (plus one when it carried a bias).
     */
    public double[] getFeatureWeights() {
        return model.getFeatureWeights();
    }
}
