/*
 * Concrete string-outcome liblinear data writer. Both constructors defer to the base class, which
 * calls newClassifierBuilder during construction to get a liblinear builder; the written lines go
 * to that builder's training-data file.
 */
package com.dorsadex.nlp.uima.liblinear;

import com.dorsadex.mlbridge.ml.ClassifierBuilder;

import de.bwaldvogel.liblinear.FeatureNode;

import java.io.File;
import java.io.FileNotFoundException;

public class LibLinearOutcomeDataWriter extends BaseSvmStringOutcomeDataWriter {

    public LibLinearOutcomeDataWriter( File outputDirectory ) throws FileNotFoundException {
        super(outputDirectory);
    }

    public LibLinearOutcomeDataWriter( File outputDirectory, String preferredOrderJson ) throws FileNotFoundException {
        super(outputDirectory, preferredOrderJson);
    }

    @Override
    protected ClassifierBuilder<FeatureNode[], String, Integer> newClassifierBuilder() {
        return new LibLinearStringOutcomeClassifierBuilder();
    }
}
