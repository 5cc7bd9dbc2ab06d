/*
 * SVM string-outcome data writer whose only specialization is handing training off to
 * GenericPythonOutcomeClassifierBuilder. Both constructors delegate to the parent, and one also
 * passes a preferred class order as JSON.
 */
package com.dorsadex.nlp.uima.python.generic;

import com.dorsadex.mlbridge.ml.ClassifierBuilder;
import com.dorsadex.nlp.uima.liblinear.BaseSvmStringOutcomeDataWriter;

import de.bwaldvogel.liblinear.FeatureNode;

import java.io.File;
import java.io.FileNotFoundException;

public class GenericPythonOutcomeDataWriter extends BaseSvmStringOutcomeDataWriter {
    public GenericPythonOutcomeDataWriter(File outputDirectory) throws FileNotFoundException {
        super(outputDirectory);
    }

    public GenericPythonOutcomeDataWriter(File outputDirectory, String preferredClassOrderJson) throws FileNotFoundException {
        super(outputDirectory, preferredClassOrderJson);
    }

    @Override
    protected ClassifierBuilder<FeatureNode[], String, Integer> newClassifierBuilder() {
        return new GenericPythonOutcomeClassifierBuilder();
    }
}
