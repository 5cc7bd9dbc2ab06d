/*
 * Contract that renders a whole Document as one String.
 */
package com.dorsadex.vds.nlp.annotator;

import com.dorsadex.vds.sdk.api.nlp.model.Document;

/**
 * Turns a document into text.
 */
public interface AutoMLTransformer {

    String process(Document document);
}
