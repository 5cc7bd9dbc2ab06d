/*
 * Opens the jar at the configured path and reads the builder class name from the manifest's main
 * attributes. It creates that builder through its no-argument constructor and lets it load the
 * classifier from the same open stream. setClassifierJarPath must be called before
 * createClassifier.
 */
package com.dorsadex.mlbridge.ml.classifier.factory;

import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.mlbridge.ml.ClassifierBuilder;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * Loads a classifier from a model.jar through the builder class its manifest names.
 */
public class JarClassifierFactory<O> {

    /**
     * Must match the attribute that EncodingJarClassifierBuilder writes into the manifest.
     */
    private static final String CLASSIFIER_BUILDER_ATTRIBUTE = "classifierBuilderClass";

    private String classifierJarPath;

    public void setClassifierJarPath(String classifierJarPath) {
        this.classifierJarPath = classifierJarPath;
    }

    @SuppressWarnings("unchecked")
    public Classifier<O> createClassifier() throws IOException {
        JarInputStream jar = new JarInputStream(new FileInputStream(classifierJarPath));
        ClassifierBuilder<?, O, ?> builder;
        try {
            Manifest manifest = jar.getManifest();
            String builderClassName = manifest == null ? null
                    : manifest.getMainAttributes().getValue(CLASSIFIER_BUILDER_ATTRIBUTE);
            // A jar without a manifest and a manifest without the attribute both end here as an
            // IOException.
            if (builderClassName == null) {
                throw new IOException("No " + CLASSIFIER_BUILDER_ATTRIBUTE
                        + " in the manifest of " + classifierJarPath);
            }
            // A class without an accessible no-argument constructor fails here as a
            // ReflectiveOperationException. A class that is not a ClassifierBuilder throws
            // ClassCastException at this cast. Both are caught below.
            builder = (ClassifierBuilder<?, O, ?>) Class.forName(builderClassName).getDeclaredConstructor().newInstance();
        } catch (IOException e) {
            jar.close();
            throw e;
        } catch (ReflectiveOperationException | ClassCastException e) {
            jar.close();
            throw new IOException("Can't create the classifier builder of " + classifierJarPath, e);
        }
        return builder.loadClassifier(jar);
    }
}
