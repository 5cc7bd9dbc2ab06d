/*
 * Base for per-document statistics results, keyed by document id.
 */
package com.dorsadex.vds.sdk.api.nlp.statistics;

/**
 * Result a statistics calculator computes for one document.
 */
public abstract class DocumentResult {

    public abstract String getDocumentId();
}
