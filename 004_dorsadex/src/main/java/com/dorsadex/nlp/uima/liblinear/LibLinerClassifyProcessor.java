/*
 * Classify processor that loads a liblinear string-outcome classifier from a model directory
 * through LibLinearStringOutcomeClassifierBuilder. The constructors only store the model folder
 * and the optional score-normalization flag in inherited fields. createClassifier does the loading
 * and wraps any IOException as SdkException.
 */
package com.dorsadex.nlp.uima.liblinear;

import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.nlp.uima.api.annotator.BaseClassifyProcessor;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.File;
import java.io.IOException;

/**
 * Reusable Liblinear Based Classifier
 */
public class LibLinerClassifyProcessor extends BaseClassifyProcessor {

    public LibLinerClassifyProcessor( String modelFileFolder ) {
        this.modelFileFolder = modelFileFolder;
    }

    public LibLinerClassifyProcessor( String modelFileFolder, boolean normalizeScore ) {
        this.modelFileFolder = modelFileFolder;
        this.normalizeScore = normalizeScore;
    }

    @Override
    protected Classifier<String> createClassifier( File modelDirectory ) {
        try {
            LibLinearStringOutcomeClassifierBuilder classifierBuilder = new LibLinearStringOutcomeClassifierBuilder();
            return classifierBuilder.loadClassifierFromTrainingDirectory(modelDirectory);
        } catch (IOException e) {
            throw new SdkException(e);
        }
    }

}
