/*
 * Two-phase contract: process yields one result per document, then calculate aggregates the
 * collected list of results.
 */
package com.dorsadex.vds.sdk.api.nlp.statistics;

import com.dorsadex.vds.sdk.api.nlp.model.Document;

import java.util.List;

/**
 * Computes a per-document result, then statistics over all results.
 */
public interface StatisticsCalculator<D extends DocumentResult> {

    D process(Document document);

    void calculate(List<D> results);
}
