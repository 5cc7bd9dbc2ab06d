/*
 * Classify processor that loads a Vowpal Wabbit string-outcome classifier from a model directory,
 * with an optional inherited flag that asks for normalized scores.
 */
package com.dorsadex.nlp.uima.vowpal;

import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.nlp.uima.api.annotator.BaseClassifyProcessor;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.File;
import java.io.IOException;

public class VowpalWabbitClassifyProcessor extends BaseClassifyProcessor {

    /**
     * This constructor leaves normalizeScore at the default it inherits.
     */
    public VowpalWabbitClassifyProcessor(String modelFileFolder) {
        this.modelFileFolder = modelFileFolder;
    }

    public VowpalWabbitClassifyProcessor(String modelFileFolder, boolean normalizeScore) {
        this.modelFileFolder = modelFileFolder;
        this.normalizeScore = normalizeScore;
    }

    @Override
    protected Classifier<String> createClassifier(File modelFileFolder) {
        try {
            // An IOException while loading the model directory becomes SdkException.
            return new VowpalWabbitStringOutcomeClassifierBuilder()
                    .loadClassifierFromTrainingDirectory(modelFileFolder);
        } catch (IOException e) {
            throw new SdkException(e);
        }
    }

}
