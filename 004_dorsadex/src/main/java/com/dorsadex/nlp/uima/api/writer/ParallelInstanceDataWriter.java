/*
 * Writes instances with Java serialization, one ObjectOutputStream per file name inside
 * outputDirectory. A stream is created on the first write to its name and stays open until finish
 * closes every stream. Instances for the same name are appended in call order. All methods share
 * the stream map under the object's lock.
 */
package com.dorsadex.nlp.uima.api.writer;

import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Writes Java-serialized instances into named files of one directory (one object stream per file
 * name, open until {@link #finish()}). Read back with
 * {@link com.dorsadex.nlp.uima.pipeline.transform.InstanceStream}.
 */
public class ParallelInstanceDataWriter implements CompressionSupportWriter {

    private final File outputDirectory;
    /**
     * Insertion order fixes the order in which finish closes the streams.
     */
    private final Map<String, ObjectOutputStream> streams = new LinkedHashMap<>();
    private boolean compression;

    public ParallelInstanceDataWriter(File outputDirectory) {
        this.outputDirectory = outputDirectory;
        outputDirectory.mkdirs();
    }

    @Override
    public synchronized void setCompression(boolean compression) {
        this.compression = compression;
    }

    public synchronized void write(Instance<?> instance, String fileName) {
        try {
            ObjectOutputStream out = streams.get(fileName);
            if (out == null) {
                OutputStream file = new BufferedOutputStream(Files.newOutputStream(new File(outputDirectory, fileName).toPath()));
                // Compression is read when a file is first opened, so a later change affects only
                // files opened afterwards.
                out = new ObjectOutputStream(compression ? new GZIPOutputStream(file) : file);
                streams.put(fileName, out);
            }
            out.writeObject(instance);
            // Instances are independent: no back references to objects of earlier instances.
            out.reset();
        } catch (IOException e) {
            throw new SdkException(e);
        }
    }

    public synchronized void finish() {
        IOException failure = null;
        // Every stream is attempted, even after a failure; only the last IOException is rethrown.
        for (ObjectOutputStream out : streams.values()) {
            try {
                out.close();
            } catch (IOException e) {
                failure = e;
            }
        }
        // Cleared even on failure, so a later write to the same name opens a new, truncated file.
        streams.clear();
        if (failure != null) {
            throw new SdkException(failure);
        }
    }
}
