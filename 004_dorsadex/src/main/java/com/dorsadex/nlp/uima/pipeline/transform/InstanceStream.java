/*
 * Loads every Java-serialized instance of one feature file into memory as a list.
 */
package com.dorsadex.nlp.uima.pipeline.transform;

import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.nlp.uima.api.writer.FeatureFileUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the instances of one file written by
 * {@link com.dorsadex.nlp.uima.api.writer.ParallelInstanceDataWriter} (plain or gzip).
 */
public final class InstanceStream {

    private InstanceStream() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Iterable<Instance<T>> loadFromURI(URI uri) {
        List<Instance<T>> instances = new ArrayList<>();
        // Paths.get needs a URI whose scheme has an installed file system, such as file. The
        // ObjectInputStream constructor reads the stream header, so an empty file fails here and
        // surfaces as SdkException rather than as an empty result.
        try (InputStream in = FeatureFileUtils.openInput(Paths.get(uri));
             ObjectInputStream objects = new ObjectInputStream(in)) {
            // The stream holds no instance count, so reading runs until readObject reaches end of
            // file.
            while (true) {
                try {
                    // Unchecked cast: a wrong outcome type only shows up as ClassCastException
                    // when the caller uses an instance.
                    instances.add((Instance<T>) objects.readObject());
                } catch (EOFException end) {
                    break;
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new SdkException("Can not read instances from " + uri, e);
        }
        return instances;
    }
}
