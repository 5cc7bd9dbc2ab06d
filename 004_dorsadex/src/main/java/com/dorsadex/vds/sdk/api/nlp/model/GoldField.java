/*
 * Gold field element and its builder. The descriptor collects a name and attributes, and create
 * copies both into a new GoldField over the descriptor's span.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A gold (human labelled) field value; hidden when the document mode hides gold elements.
 */
public class GoldField extends Element {

    private String name;
    private final Map<String, String> attributes = new HashMap<>();

    public GoldField(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public String getName() {
        return name;
    }

    /**
     * @return the element's live attribute map
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        private String name;
        /**
         * A repeated key passed to setAttribute replaces the earlier value.
         */
        private final Map<String, String> attributes = new HashMap<>();

        public Descriptor setName(String name) {
            this.name = name;
            return this;
        }

        public Descriptor setAttribute(String key, String value) {
            attributes.put(key, value);
            return this;
        }

        @Override
        public GoldField create(Document document) {
            GoldField element = new GoldField(document, getBegin(), getEnd());
            element.name = name;
            // Copies entries into the element's own map, so a descriptor reused after create does
            // not change this element.
            element.attributes.putAll(attributes);
            return element;
        }
    }
}
