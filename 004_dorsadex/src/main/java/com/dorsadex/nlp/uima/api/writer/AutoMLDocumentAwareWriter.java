/*
 * Lets a writer know the boundaries of each document: startDocument before its instances and
 * endDocument after them.
 */
package com.dorsadex.nlp.uima.api.writer;

import com.dorsadex.vds.sdk.api.nlp.model.Document;

/**
 * A writer told where each document's instances begin and end.
 */
public interface AutoMLDocumentAwareWriter {

    void startDocument(Document document);

    void endDocument(Document document);
}
