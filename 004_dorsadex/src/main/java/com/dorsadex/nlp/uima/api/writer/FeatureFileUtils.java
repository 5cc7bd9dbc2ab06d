/*
 * Static helpers for feature files. Writers can gzip on request, and readers detect gzip by the
 * two magic bytes instead of by file extension. The class also formats feature values compactly
 * and maps a feature file name back to its document name.
 */
package com.dorsadex.nlp.uima.api.writer;

import com.google.common.math.DoubleMath;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reading and writing of feature files. A compressed file keeps its name; readers recognise gzip
 * by its first two bytes.
 */
public final class FeatureFileUtils {

    /**
     * Extension of the per-document feature files.
     */
    public static final String SUFFIX = ".fe";

    /**
     * Static helpers only; not instantiated.
     */
    private FeatureFileUtils() {
    }

    public static BufferedReader createReader(Path path) throws IOException {
        return new BufferedReader(new InputStreamReader(openInput(path), StandardCharsets.UTF_8));
    }

    public static BufferedWriter createWriter(Path path, boolean compress) throws IOException {
        // Files.newOutputStream truncates an existing file. Closing the returned writer also
        // writes the gzip trailer.
        OutputStream out = Files.newOutputStream(path);
        if (compress) {
            out = new GZIPOutputStream(out);
        }
        return new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
    }

    /**
     * Opens a file, unzipping it when it starts with the gzip magic bytes.
     */
    public static InputStream openInput(Path path) throws IOException {
        InputStream in = new BufferedInputStream(Files.newInputStream(path));
        // mark and reset let the two probe bytes be read again by whichever stream is returned. An
        // empty or one-byte file reads -1 and is opened as plain text.
        in.mark(2);
        int b1 = in.read();
        int b2 = in.read();
        in.reset();
        if (b1 == 0x1f && b2 == 0x8b) {
            return new GZIPInputStream(in);
        }
        return in;
    }

    /**
     * Whole numbers are written without a fraction ("2"), others as Double.toString ("0.25").
     */
    public static String formatValue(Number value) {
        double d = value.doubleValue();
        // Example: 2.0 gives "2", 0.25 gives "0.25", and NaN is not an integer so it gives "NaN".
        if (DoubleMath.isMathematicalInteger(d)) {
            return Long.toString((long) d);
        }
        return Double.toString(d);
    }

    public static String restoreOriginalFileName(String fileName) {
        // Example: "doc1.txt.fe" becomes "doc1.txt". Names without the suffix, and null, are
        // returned unchanged.
        if (fileName != null && fileName.endsWith(SUFFIX)) {
            return fileName.substring(0, fileName.length() - SUFFIX.length());
        }
        return fileName;
    }
}
