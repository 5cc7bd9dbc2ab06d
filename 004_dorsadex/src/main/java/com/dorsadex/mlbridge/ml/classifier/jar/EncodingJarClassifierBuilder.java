/*
 * Provides the jar side of classifier building: a manifest naming the concrete builder class,
 * encoders.ser holding both serialized encoders, and model.jar combining that file with the
 * subclass's model entries. Saving finalizes the encoders and writes encoders.ser and MANIFEST.MF,
 * and packaging copies encoders.ser into model.jar. Loading reads the encoders back from the jar,
 * then calls newClassifier. Subclasses extend the protected packaging and unpackaging hooks.
 * unpackageClassifier looks for the encoders entry before anything else is read, so packaging must
 * write it first.
 */
package com.dorsadex.mlbridge.ml.classifier.jar;

import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.mlbridge.ml.ClassifierBuilder;
import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.mlbridge.ml.codec.outcome.OutcomeEncoder;
import com.dorsadex.mlbridge.util.JarStreams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Keeps the encoders in the training directory (encoders.ser) and packages them with the model in
 * model.jar. The jar's manifest names the builder class, so JarClassifierFactory can load it back.
 *
 * @param <EF> encoded features type
 * @param <O>  outcome type
 * @param <EO> encoded outcome type
 */
public abstract class EncodingJarClassifierBuilder<EF, O, EO> implements ClassifierBuilder<EF, O, EO> {

    /**
     * Must match the attribute that JarClassifierFactory reads.
     */
    private static final String CLASSIFIER_BUILDER_ATTRIBUTE = "classifierBuilderClass";
    private static final String ENCODERS_FILE_NAME = "encoders.ser";
    private static final String MANIFEST_FILE_NAME = "MANIFEST.MF";
    private static final String MODEL_JAR_FILE_NAME = "model.jar";

    protected FeaturesEncoder<EF> featuresEncoder;
    protected OutcomeEncoder<O, EO> outcomeEncoder;
    /**
     * One manifest per builder. Both saveToTrainingDirectory and packageClassifier write it as it
     * stands at that moment, so any attribute a subclass adds must be in place before those calls.
     */
    protected Manifest manifest;

    protected EncodingJarClassifierBuilder() {
        manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // getClass gives the concrete subclass, so the factory creates the same builder that
        // packaged the model; that subclass therefore needs a no-argument constructor.
        manifest.getMainAttributes().put(new Attributes.Name(CLASSIFIER_BUILDER_ATTRIBUTE), getClass().getName());
    }

    @Override
    public FeaturesEncoder<EF> getFeaturesEncoder() {
        return featuresEncoder;
    }

    @Override
    public void setFeaturesEncoder(FeaturesEncoder<EF> featuresEncoder) {
        this.featuresEncoder = featuresEncoder;
    }

    @Override
    public OutcomeEncoder<O, EO> getOutcomeEncoder() {
        return outcomeEncoder;
    }

    @Override
    public void setOutcomeEncoder(OutcomeEncoder<O, EO> outcomeEncoder) {
        this.outcomeEncoder = outcomeEncoder;
    }

    /**
     * Finalizes both encoders, then writes encoders.ser (features encoder first) and MANIFEST.MF.
     */
    @Override
    public void saveToTrainingDirectory(File trainingDirectory) throws IOException {
        // Both encoders must be set before saving. They are finalized before being serialized, so
        // encoders.ser stores them in their finalized state.
        featuresEncoder.finalizeFeatureSet(trainingDirectory);
        outcomeEncoder.finalizeOutcomeSet(trainingDirectory);
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(
                new FileOutputStream(new File(trainingDirectory, ENCODERS_FILE_NAME))))) {
            // This order must match unpackageClassifier, which reads the features encoder first.
            out.writeObject(featuresEncoder);
            out.writeObject(outcomeEncoder);
        }
        try (OutputStream out = new FileOutputStream(new File(trainingDirectory, MANIFEST_FILE_NAME))) {
            manifest.write(out);
        }
    }

    @Override
    public void packageClassifier(File trainingDirectory) throws IOException {
        // JarOutputStream writes the given manifest as the jar's first entry, which is where
        // JarInputStream.getManifest and JarClassifierFactory find it.
        try (JarOutputStream jar = new JarOutputStream(new BufferedOutputStream(
                new FileOutputStream(new File(trainingDirectory, MODEL_JAR_FILE_NAME))), manifest)) {
            packageClassifier(trainingDirectory, jar);
        }
    }

    /**
     * Adds encoders.ser as saved in the training directory; subclasses call this first, then add
     * their model entry.
     */
    protected void packageClassifier(File trainingDirectory, JarOutputStream jar) throws IOException {
        // Reads encoders.ser from disk, so saveToTrainingDirectory must have run on this directory
        // before packaging.
        JarStreams.putNextJarEntry(jar, ENCODERS_FILE_NAME, new File(trainingDirectory, ENCODERS_FILE_NAME));
    }

    @Override
    public Classifier<O> loadClassifierFromTrainingDirectory(File trainingDirectory) throws IOException {
        // The file stream is handed on unwrapped: loaders may look up the jar's folder through it.
        return loadClassifier(new FileInputStream(new File(trainingDirectory, MODEL_JAR_FILE_NAME)));
    }

    @Override
    public Classifier<O> loadClassifier(InputStream inputStream) throws IOException {
        // A JarInputStream, which is what JarClassifierFactory passes, is used as it is, so the
        // position it has already reached past the manifest is kept; any other stream is wrapped.
        JarInputStream jar = inputStream instanceof JarInputStream
                ? (JarInputStream) inputStream
                : new JarInputStream(inputStream);
        // The jar is closed in every case, on success too, so the returned classifier must not
        // read from it later. newClassifier runs only after unpackaging, including any subclass
        // override, has read the jar.
        try {
            unpackageClassifier(jar);
            return newClassifier();
        } finally {
            jar.close();
        }
    }

    /**
     * Reads both encoders from the encoders.ser entry; the stream stays open for the entries that
     * follow.
     */
    @SuppressWarnings("unchecked")
    protected void unpackageClassifier(JarInputStream jar) throws IOException {
        JarStreams.getNextJarEntry(jar, ENCODERS_FILE_NAME);
        // Not closed here, because closing it would also close the jar that loadClassifier closes
        // later.
        ObjectInputStream in = new ObjectInputStream(jar);
        try {
            // Replaces any encoders set earlier on this builder. Only the generic parameters go
            // unchecked: an object of another class throws ClassCastException here.
            featuresEncoder = (FeaturesEncoder<EF>) in.readObject();
            outcomeEncoder = (OutcomeEncoder<O, EO>) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Can't read the encoders of the classifier", e);
        }
    }

    /**
     * Called by loadClassifier once unpackageClassifier has filled the encoder fields; the jar is
     * closed right after it returns.
     */
    protected abstract Classifier<O> newClassifier();
}
