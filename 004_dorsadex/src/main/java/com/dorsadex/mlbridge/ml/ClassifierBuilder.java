/*
 * Describes the life cycle of a model around one training directory. The encoders are set first,
 * and saveToTrainingDirectory stores them. trainClassifier builds the model, packageClassifier
 * bundles it, and either load method restores a classifier. In EncodingJarClassifierBuilder,
 * packaging reads the file that saving wrote, so the save must come first.
 */
package com.dorsadex.mlbridge.ml;

import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.mlbridge.ml.codec.outcome.OutcomeEncoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Trains a classifier from a training directory, packages it as model.jar and loads it back.
 *
 * @param <EF> encoded features type
 * @param <O>  outcome type
 * @param <EO> encoded outcome type
 */
public interface ClassifierBuilder<EF, O, EO> {

    File getTrainingDataFile(File trainingDirectory);

    void saveToTrainingDirectory(File trainingDirectory) throws IOException;

    FeaturesEncoder<EF> getFeaturesEncoder();

    void setFeaturesEncoder(FeaturesEncoder<EF> featuresEncoder);

    OutcomeEncoder<O, EO> getOutcomeEncoder();

    void setOutcomeEncoder(OutcomeEncoder<O, EO> outcomeEncoder);

    void trainClassifier(File trainingDirectory, String... args) throws Exception;

    void packageClassifier(File trainingDirectory) throws IOException;

    Classifier<O> loadClassifierFromTrainingDirectory(File trainingDirectory) throws IOException;

    Classifier<O> loadClassifier(InputStream inputStream) throws IOException;
}
