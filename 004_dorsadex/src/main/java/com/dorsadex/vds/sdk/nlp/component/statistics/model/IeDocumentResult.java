/*
 * Result for one information-extraction document: its id and its per-field comparisons, stored
 * without a copy.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import com.dorsadex.vds.sdk.api.nlp.statistics.DocumentResult;

import java.util.Collection;

/**
 * The field results of one document.
 */
public class IeDocumentResult extends DocumentResult {

    private final String documentId;
    private final Collection<FieldResult> results;

    public IeDocumentResult(String documentId, Collection<FieldResult> results) {
        this.documentId = documentId;
        this.results = results;
    }

    @Override
    public String getDocumentId() {
        return documentId;
    }

    /**
     * One entry per compared field; this is the constructor's own collection instance.
     */
    public Collection<FieldResult> getResults() {
        return results;
    }
}
