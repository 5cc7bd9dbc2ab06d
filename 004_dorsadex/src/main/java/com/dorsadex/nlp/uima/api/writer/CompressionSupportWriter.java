/*
 * Marks a writer that can be told to gzip its output.
 */
package com.dorsadex.nlp.uima.api.writer;

/**
 * A writer that can gzip what it writes.
 */
public interface CompressionSupportWriter {

    void setCompression(boolean compression);
}
