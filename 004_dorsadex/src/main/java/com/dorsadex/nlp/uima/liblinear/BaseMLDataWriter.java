/*
 * Base for writers that stream encoded training instances to a file and then hand the directory to
 * a classifier builder. The constructor creates the output directory, asks the subclass for a
 * builder and opens that builder's training-data file. Subclasses print lines to
 * trainingDataWriter and set the encoders on the builder. finish closes the file and has the
 * builder save into the same directory.
 */
package com.dorsadex.nlp.uima.liblinear;

import com.dorsadex.mlbridge.ml.ClassifierBuilder;
import com.dorsadex.mlbridge.ml.DataWriter;
import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.mlbridge.ml.codec.outcome.OutcomeEncoder;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

public abstract class BaseMLDataWriter<ENCODED_FEATURES_TYPE, OUTCOME_TYPE, ENCODED_OUTCOME_TYPE>
        implements DataWriter<OUTCOME_TYPE> {

    protected File outputDirectory;
    protected ClassifierBuilder<ENCODED_FEATURES_TYPE, OUTCOME_TYPE, ENCODED_OUTCOME_TYPE> classifierBuilder;
    protected PrintWriter trainingDataWriter;

    public BaseMLDataWriter(File outputDirectory) throws FileNotFoundException {
        this.outputDirectory = outputDirectory;
        if (!this.outputDirectory.exists())
            this.outputDirectory.mkdirs();

        // Runs from the constructor before subclass fields are initialized, so implementations
        // must not rely on their own instance fields.
        classifierBuilder = newClassifierBuilder();
        File trainingDataFile = classifierBuilder.getTrainingDataFile(this.outputDirectory);
        trainingDataWriter = new PrintWriter(trainingDataFile);
    }

    public void setFeaturesEncoder(FeaturesEncoder<ENCODED_FEATURES_TYPE> featuresEncoder) {
        classifierBuilder.setFeaturesEncoder(featuresEncoder);
    }

    public void setOutcomeEncoder(OutcomeEncoder<OUTCOME_TYPE, ENCODED_OUTCOME_TYPE> outcomeEncoder) {
        classifierBuilder.setOutcomeEncoder(outcomeEncoder);
    }

    protected abstract ClassifierBuilder<ENCODED_FEATURES_TYPE, OUTCOME_TYPE, ENCODED_OUTCOME_TYPE> newClassifierBuilder();

    @Override
    public void finish() {
        // Closing first flushes every written line to disk before the builder saves, so the saved
        // directory holds the complete training data.
        trainingDataWriter.close();
        try {
            classifierBuilder.saveToTrainingDirectory(outputDirectory);
        } catch (IOException e) {
            throw new SdkException(String.format("Can't save to training directory %s", outputDirectory), e);
        }
    }

}
