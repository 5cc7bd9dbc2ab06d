/*
 * Single-method contract for a step that works on a document.
 */
package com.dorsadex.vds.sdk.api.nlp.processing;

import com.dorsadex.vds.sdk.api.nlp.model.Document;

/**
 * Processes a document.
 */
public interface Processor {

    void process(Document document);
}
