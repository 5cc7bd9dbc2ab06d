// Stand-in for the Python classifier the host hands in (004: BasePythonClassifier / BasePythonClassifierSerializer).
package com.dorsadex.stubs.python;

import com.dorsadex.vds.sdk.ml.python.BasePythonClassifier;
import com.dorsadex.vds.sdk.ml.python.BasePythonClassifierSerializer;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's Python classifier serializer (training argument 0): creates an unfitted
 * {@link SklearnClassifier} for the "modelName" parameter; the other parameters go to the
 * scikit-learn estimator.
 */
public class SklearnClassifierSerializer implements BasePythonClassifierSerializer {

    @Override
    public BasePythonClassifier loadFromMap(Path trainingDirectory, Map<String, String> params) {
        Map<String, String> estimatorParams = new HashMap<>(params);
        String modelName = estimatorParams.remove("modelName");
        return new SklearnClassifier(modelName, estimatorParams);
    }
}
