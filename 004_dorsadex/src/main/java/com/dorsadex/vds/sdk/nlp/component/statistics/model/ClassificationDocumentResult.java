/*
 * Result for one classified document: its id and its gold-versus-predicted label pairs, stored as
 * passed.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import com.dorsadex.vds.sdk.api.nlp.statistics.DocumentResult;

import java.util.Collection;

/**
 * The label results of one document.
 */
public class ClassificationDocumentResult extends DocumentResult {

    private final String documentId;
    private final Collection<LabelResult> results;

    public ClassificationDocumentResult(String documentId, Collection<LabelResult> results) {
        this.documentId = documentId;
        this.results = results;
    }

    @Override
    public String getDocumentId() {
        return documentId;
    }

    /**
     * Returns the collection given to the constructor, not a copy.
     */
    public Collection<LabelResult> getLabels() {
        return results;
    }
}
