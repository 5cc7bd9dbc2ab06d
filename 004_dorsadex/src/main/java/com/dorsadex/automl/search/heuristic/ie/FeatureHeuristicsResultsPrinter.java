package com.dorsadex.automl.search.heuristic.ie;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Writes collected heuristic statistics to a file.
 */
public interface FeatureHeuristicsResultsPrinter {

    /**
     * Prints the results of a heuristic search to the specified path.
     *
     * @param targetFilePath file to write the results to
     * @throws IOException if writing fails
     */
    void print(Path targetFilePath) throws IOException;
}
