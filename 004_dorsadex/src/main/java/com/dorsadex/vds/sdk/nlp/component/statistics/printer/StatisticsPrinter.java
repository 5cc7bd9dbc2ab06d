/*
 * Contract for writers that turn a batch of document results of one kind into output files under a
 * folder.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.printer;

import com.dorsadex.vds.sdk.api.nlp.statistics.DocumentResult;

import java.nio.file.Path;
import java.util.Collection;

/**
 * Writes statistics over document results into a folder.
 */
public interface StatisticsPrinter<D extends DocumentResult> {

    void print(Collection<D> results, Path outputFolder);
}
