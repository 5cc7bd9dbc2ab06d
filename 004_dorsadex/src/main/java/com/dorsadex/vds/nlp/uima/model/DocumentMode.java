/*
 * Fluent settings object for how a document answers queries.
 */
package com.dorsadex.vds.nlp.uima.model;

/**
 * How a document answers queries: whether gold elements are visible and whether it is read only (read only
 * only allows query results to be cached; writes still work).
 */
public class DocumentMode {

    /**
     * Defaults are not read only and gold elements shown; both setters return this for chaining.
     */
    private boolean readOnly = false;
    private boolean showGoldElements = true;

    public DocumentMode readOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    public DocumentMode showGoldElements(boolean showGoldElements) {
        this.showGoldElements = showGoldElements;
        return this;
    }

    public boolean isShowGoldElements() {
        return showGoldElements;
    }
}
