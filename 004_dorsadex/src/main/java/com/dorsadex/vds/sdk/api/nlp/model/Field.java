/*
 * Extracted field element and its builder. The descriptor collects name, value, score and
 * attributes. create builds a Field over the descriptor's span and copies each of these into it.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An extracted field value with its score and attributes.
 */
public class Field extends Element {

    protected String name;
    protected String value;
    protected double score;
    /**
     * Initialized here so that the no-arg and the span constructors both start with an empty map,
     * which create then fills.
     */
    protected Map<String, String> attributes = new HashMap<>();

    /**
     * Leaves the document null, so getText returns null for such a field.
     */
    protected Field() {
    }

    public Field(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public double getScore() {
        return score;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        private String name;
        private String value;
        /**
         * Stays 0.0 when setScore is never called.
         */
        private double score;
        private final Map<String, String> attributes = new HashMap<>();

        public Descriptor setName(String name) {
            this.name = name;
            return this;
        }

        public Descriptor setValue(String value) {
            this.value = value;
            return this;
        }

        public Descriptor setScore(double score) {
            this.score = score;
            return this;
        }

        /**
         * A repeated key replaces the earlier value.
         */
        public Descriptor setAttribute(String key, String value) {
            attributes.put(key, value);
            return this;
        }

        /**
         * @return the descriptor's live attribute map
         */
        public Map<String, String> getAttributes() {
            return attributes;
        }

        @Override
        public Field create(Document document) {
            Field field = new Field(document, getBegin(), getEnd());
            field.name = name;
            field.value = value;
            field.score = score;
            // Entries are copied into the field's own map, so later setAttribute calls on the
            // descriptor do not reach fields already created.
            field.attributes.putAll(attributes);
            return field;
        }
    }
}
