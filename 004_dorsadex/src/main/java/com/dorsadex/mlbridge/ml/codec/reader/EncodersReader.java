/*
 * Deserializes two objects from one Java serialization stream in its constructor, first a features
 * encoder and then an outcome encoder, and hands them out through getters. Any read failure aborts
 * construction, so a built reader always holds both encoders.
 */
package com.dorsadex.mlbridge.ml.codec.reader;

import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.mlbridge.ml.codec.outcome.OutcomeEncoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UncheckedIOException;

/**
 * Reads the features encoder and the outcome encoder stored in an encoders.ser file.
 */
public class EncodersReader {

    private final FeaturesEncoder<?> featuresEncoder;
    private final OutcomeEncoder<?, ?> outcomeEncoder;

    public EncodersReader(File encodersFile) {
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(encodersFile)))) {
            // The read order must match the order the objects were written. Any other object in
            // either position fails here with an uncaught ClassCastException.
            featuresEncoder = (FeaturesEncoder<?>) in.readObject();
            outcomeEncoder = (OutcomeEncoder<?, ?>) in.readObject();
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so the constructor needs no throws clause. A
            // class missing from the classpath becomes an IllegalStateException with the same
            // message.
            throw new UncheckedIOException("Can't read encoders from " + encodersFile, e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Can't read encoders from " + encodersFile, e);
        }
    }

    public FeaturesEncoder<?> getFeaturesEncoder() {
        return featuresEncoder;
    }

    public OutcomeEncoder<?, ?> getOutcomeEncoder() {
        return outcomeEncoder;
    }
}
