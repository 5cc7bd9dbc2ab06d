/*
 * Value object for one gold field, set once through the constructor and read through getters. The
 * attributes map is kept and handed out as passed, so a change made to it by either side is
 * visible to the other.
 */
package com.dorsadex.vds.sdk.nlp.component.pipeline.task;

import java.util.Map;

/**
 * One gold field of a document: its text, name, raw value and remaining attributes.
 */
public class GoldData {

    private final String text;
    private final String name;
    private final String rawValue;
    private final Map<String, String> attributes;

    public GoldData(String text, String name, String rawValue, Map<String, String> attributes) {
        this.text = text;
        this.name = name;
        this.rawValue = rawValue;
        this.attributes = attributes;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public String getRawValue() {
        return rawValue;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
