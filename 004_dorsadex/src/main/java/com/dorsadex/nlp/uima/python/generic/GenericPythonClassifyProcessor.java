/*
 * Classify step that loads its classifier from a training directory through
 * GenericPythonOutcomeClassifierBuilder. The constructors take the model folder and, optionally,
 * whether scores are normalized.
 */
package com.dorsadex.nlp.uima.python.generic;

import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.nlp.uima.api.annotator.BaseClassifyProcessor;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.File;
import java.io.IOException;

public class GenericPythonClassifyProcessor extends BaseClassifyProcessor {
    public GenericPythonClassifyProcessor(String myModelFileFolder) {
        this.modelFileFolder = myModelFileFolder;
    }

    public GenericPythonClassifyProcessor(String myModelFileFolder, boolean shouldNormalizeScore) {
        this.modelFileFolder = myModelFileFolder;
        this.normalizeScore = shouldNormalizeScore;
    }

    @Override
    protected Classifier<String> createClassifier(File trainingDirectory) {
        try {
            GenericPythonOutcomeClassifierBuilder builder = new GenericPythonOutcomeClassifierBuilder();
            return builder.loadClassifierFromTrainingDirectory(trainingDirectory);
        } catch (IOException e) {
            throw new SdkException(e);
        }
    }
}
