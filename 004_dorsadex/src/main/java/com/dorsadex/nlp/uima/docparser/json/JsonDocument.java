/*
 * Bean that a JSON reader fills through the no-arg constructor and the setters; fields absent from
 * the JSON stay null.
 */
package com.dorsadex.nlp.uima.docparser.json;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A training document as JSON: {"textParts":[…],"goldValue":"…","attributes":{…}}.
 */
public class JsonDocument {

    private List<String> textParts;
    private String goldValue;
    private Map<String, String> attributes;

    public JsonDocument() {
    }

    /**
     * May be null when textParts was absent from the JSON, and ReaderUtils.getDocumentText rejects
     * a null list.
     */
    public List<String> getTextParts() {
        return textParts;
    }

    public void setTextParts(List<String> textParts) {
        this.textParts = textParts;
    }

    public String getGoldValue() {
        return goldValue;
    }

    public void setGoldValue(String goldValue) {
        this.goldValue = goldValue;
    }

    public Map<String, String> getAttributes() {
        // Never null: absent attributes read as an immutable empty map, so callers must not add to
        // it. A map set through the setter is returned live.
        return attributes == null ? Collections.emptyMap() : attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
