/*
 * Pairs a document id with the list of its per-field evaluation results; the constructor stores
 * both references and the getters return them as stored, without copying.
 */
package com.dorsadex.automl.statistics.pr.model;

import java.util.List;

/**
 * The evaluated fields of one document.
 */
public class EvaluationDocumentResult {

    private final String documentId;
    private final List<EvaluationFieldResult> results;

    public EvaluationDocumentResult(String documentId, List<EvaluationFieldResult> results) {
        this.documentId = documentId;
        this.results = results;
    }

    public String getDocumentId() {
        return documentId;
    }

    public List<EvaluationFieldResult> getResults() {
        return results;
    }
}
