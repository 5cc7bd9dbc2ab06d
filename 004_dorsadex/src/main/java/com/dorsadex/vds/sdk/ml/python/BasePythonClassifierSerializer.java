/*
 * Factory contract that builds an unfitted classifier from a training directory and a string
 * parameter map.
 */
package com.dorsadex.vds.sdk.ml.python;

import java.nio.file.Path;
import java.util.Map;

/**
 * Creates an unfitted Python classifier from training parameters ("modelName" and the
 * estimator's own key/value pairs). Implementations have a public no-arg constructor.
 */
public interface BasePythonClassifierSerializer {

    BasePythonClassifier loadFromMap(Path trainingDirectory, Map<String, String> params);
}
