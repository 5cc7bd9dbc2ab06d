/*
 * Writes training instances as one JSON line each into a file per document. The file name is
 * derived from the document id, and each finished file's absolute path is appended to a shared
 * index file. Calls must follow the order startDocument, any writes, endDocument for each
 * document, and then finish. All methods are synchronized over one current path and writer, so
 * only one document can be open at a time. Compression applies to each file opened after it is
 * set.
 */
package com.dorsadex.nlp.uima.api.writer;

import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.mlbridge.ml.DataWriter;
import com.dorsadex.mlbridge.ml.SequenceDataWriter;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.Document;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;

/**
 * Training-time feature writer: one file of unified JSON lines per document
 * (outDir/&lt;document name&gt;{@link FeatureFileUtils#SUFFIX}), and the absolute path of each finished
 * file appended to outDir/unified.training.
 */
public class AutoMLUnifiedPerDocumentDataWriter implements DataWriter<String>, SequenceDataWriter<String>,
        AutoMLDocumentAwareWriter, CompressionSupportWriter {

    /**
     * Index file in outputDirectory. It is created on first use and then only appended to, so
     * entries from earlier runs remain.
     */
    public static final String UNIFIED_TRAINING_FILE = "unified.training";

    private final File outputDirectory;
    private boolean compression;

    /**
     * Set by startDocument and cleared by endDocument; non-null means a document is open.
     */
    private Path currentPath;
    /**
     * Opened lazily on the first write; null while the open document has no instances.
     */
    private BufferedWriter currentWriter;

    public AutoMLUnifiedPerDocumentDataWriter(File outputDirectory) {
        this.outputDirectory = outputDirectory;
        outputDirectory.mkdirs();
    }

    @Override
    public synchronized void setCompression(boolean compression) {
        this.compression = compression;
    }

    @Override
    public synchronized void startDocument(Document document) {
        // Closes a writer still open from a document that was never ended; that file is not listed
        // in the index.
        closeCurrent();
        // getName drops any directory part of the id, so the file always lands in outputDirectory.
        // Example: id "a/b/doc1.txt" gives doc1.txt.fe.
        currentPath = new File(outputDirectory, FilenameUtils.getName(document.getId()) + FeatureFileUtils.SUFFIX).toPath();
    }

    @Override
    public synchronized void write(Instance<String> instance) {
        // Writing before startDocument, or after endDocument, fails with SdkException.
        if (currentPath == null) {
            throw new SdkException("No document started");
        }
        try {
            if (currentWriter == null) {
                // Opened at the first instance, so a document without instances leaves no file.
                currentWriter = FeatureFileUtils.createWriter(currentPath, compression);
            }
            currentWriter.write(UnifiedFeatureGsonFieldNamePolicy.GSON.toJson(toUnified(instance)));
            currentWriter.write('\n');
        } catch (IOException e) {
            throw new SdkException(e);
        }
    }

    @Override
    public synchronized void write(List<Instance<String>> instances) {
        instances.forEach(this::write);
    }

    @Override
    public synchronized void endDocument(Document document) {
        // Taken before closeCurrent resets the writer, because closing loses the fact that
        // anything was written.
        boolean written = currentWriter != null;
        closeCurrent();
        if (written) {
            try {
                // The path is added only after its writer is closed, so readers of the index never
                // see a half-written file.
                Files.write(new File(outputDirectory, UNIFIED_TRAINING_FILE).toPath(),
                        (currentPath.toAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new SdkException(e);
            }
        }
        // Cleared even when nothing was written, so a later write without startDocument fails
        // instead of reusing this path.
        currentPath = null;
    }

    @Override
    public synchronized void finish() {
        // Closes any open file without adding it to the index; only endDocument lists files.
        closeCurrent();
    }

    private void closeCurrent() {
        if (currentWriter != null) {
            try {
                currentWriter.close();
            } catch (IOException e) {
                throw new SdkException(e);
            } finally {
                // Cleared even when close fails, so the failed writer is never reused.
                currentWriter = null;
            }
        }
    }

    private static UnifiedInstance toUnified(Instance<String> instance) {
        List<UnifiedFeature> features = instance.getFeatures().stream().map(UnifiedFeature::new).collect(Collectors.toList());
        // Only InstanceWithText carries text, span, outcome value and the skip flag; other
        // instances give outcome and features only.
        if (instance instanceof InstanceWithText) {
            return new UnifiedInstance((InstanceWithText<?>) instance, features);
        }
        UnifiedInstance unified = new UnifiedInstance();
        unified.setOutcome(instance.getOutcome());
        unified.setFeatures(features);
        return unified;
    }
}
