/*
 * process changes the given document in place and returns nothing.
 */
package com.dorsadex.vds.sdk.api.nlp.annotator;

import com.dorsadex.vds.sdk.api.nlp.model.Document;

/**
 * Adds elements to a document.
 */
public interface Annotator<T extends Document> {

    void process(T document);
}
