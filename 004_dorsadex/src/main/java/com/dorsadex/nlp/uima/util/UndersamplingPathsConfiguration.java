/*
 * Holds four paths: the training data source, the encoder source and destination, and the outcome
 * lookup destination. Each is fixed in the constructor and exposed through a getter.
 */
package com.dorsadex.nlp.uima.util;

import java.nio.file.Path;

public class UndersamplingPathsConfiguration {

    private final Path trainingDataSourcePath;
    private final Path encoderSourcePath;
    private final Path encoderDestPath;
    private final Path outcomeLookupDestPath;

    /**
     * Arguments are stored as given, without checks, so a getter returns null if null was passed.
     */
    public UndersamplingPathsConfiguration(Path trainingDataSourcePath, Path encoderSourcePath, Path encoderDestPath, Path outcomeLookupDestPath) {
        this.trainingDataSourcePath = trainingDataSourcePath;
        this.encoderSourcePath = encoderSourcePath;
        this.encoderDestPath = encoderDestPath;
        this.outcomeLookupDestPath = outcomeLookupDestPath;
    }

    public Path getTrainingDataSourcePath() {
        return trainingDataSourcePath;
    }

    public Path getEncoderSourcePath() {
        return encoderSourcePath;
    }

    public Path getEncoderDestPath() {
        return encoderDestPath;
    }

    public Path getOutcomeLookupDestPath() {
        return outcomeLookupDestPath;
    }
}
