/*
 * Immutable holder of one document file's path, text and optional sub-model results.
 */
package com.dorsadex.vds.nlp.component;

import java.util.Map;

/**
 * A document as read from its file: id (the path), content and, for ensembles, the sub-model results
 * (sub-model id to JSON text).
 */
public class DocumentDefinition {

    private final String documentId;
    private final String documentContent;
    private final Map<String, String> subModelResults;

    /**
     * The map is stored as given, not copied. DocumentDefinitionGenerator passes null when no
     * input directory or sub-model ids are set, and an empty map when none of the result files
     * exist.
     */
    public DocumentDefinition(String documentId, String documentContent, Map<String, String> subModelResults) {
        this.documentId = documentId;
        this.documentContent = documentContent;
        this.subModelResults = subModelResults;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDocumentContent() {
        return documentContent;
    }

    /**
     * @return sub-model id to the JSON text of its result, or null
     */
    public Map<String, String> getSubModelResults() {
        return subModelResults;
    }
}
