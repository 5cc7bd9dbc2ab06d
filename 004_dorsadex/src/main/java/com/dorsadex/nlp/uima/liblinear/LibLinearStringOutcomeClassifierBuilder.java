/*
 * Liblinear builder that trains, packages and reloads a string-outcome classifier. Training runs
 * the liblinear command-line trainer over training-data.liblinear in a directory and writes
 * model.liblinear beside it. Packaging appends the model file to the jar after the superclass
 * entries, and unpackaging reads it back in the same order. The loaded model is kept in the model
 * field, which newClassifier passes to each classifier it creates.
 */
package com.dorsadex.nlp.uima.liblinear;

import com.dorsadex.mlbridge.ml.ClassifierBuilder;
import com.dorsadex.mlbridge.ml.classifier.jar.EncodingJarClassifierBuilder;
import com.dorsadex.mlbridge.util.JarStreams;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import de.bwaldvogel.liblinear.FeatureNode;
import de.bwaldvogel.liblinear.InvalidInputDataException;
import de.bwaldvogel.liblinear.Model;
import de.bwaldvogel.liblinear.Train;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibLinearStringOutcomeClassifierBuilder extends EncodingJarClassifierBuilder<FeatureNode[], String, Integer>
        implements ClassifierBuilder<FeatureNode[], String, Integer> {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Assigned only in unpackageClassifier; trainClassifier writes the model to disk without
     * setting this field.
     */
    protected Model model;

    @Override
    protected LibLinearStringOutcomeClassifier newClassifier() {
        return new LibLinearStringOutcomeClassifier(featuresEncoder, outcomeEncoder, model);
    }

    @Override
    public File getTrainingDataFile( File trainingDirectory ) {
        return new File(trainingDirectory, "training-data.liblinear");
    }

    public void trainClassifier( File trainingDirectory, String... parameters ) {
        // Liblinear takes the training data file and the model file as the last two arguments.
        String[] liblinearParameters = Arrays.copyOf(parameters, parameters.length + 2);
        liblinearParameters[liblinearParameters.length - 2] = getTrainingDataFile(trainingDirectory).getPath();
        liblinearParameters[liblinearParameters.length - 1] = getModelFile(trainingDirectory).getPath();
        try {
            Train.main(liblinearParameters);
        } catch (IOException | InvalidInputDataException e) {
            // Failures are logged with the directory and rethrown unchecked.
            logger.error("Couldn't train classifier {}", trainingDirectory);
            throw new SdkException(e);
        }
    }

    @Override
    protected void packageClassifier( File trainingDirectory, JarOutputStream jarOutputStream ) throws IOException {
        super.packageClassifier(trainingDirectory, jarOutputStream);
        JarStreams.putNextJarEntry(jarOutputStream, "model.liblinear", getModelFile(trainingDirectory));
    }

    @Override
    protected void unpackageClassifier( JarInputStream jarInputStream ) throws IOException {
        // The superclass entries must be read first because the jar stream is sequential and
        // packageClassifier wrote them before the model.
        super.unpackageClassifier(jarInputStream);
        JarStreams.getNextJarEntry(jarInputStream, "model.liblinear");
        // Reads the model from the current jar entry; the stream is left open here.
        model = Model.load(new InputStreamReader(jarInputStream));
    }

    private static File getModelFile( File trainingDirectory ) {
        return new File(trainingDirectory, "model.liblinear");
    }
}
