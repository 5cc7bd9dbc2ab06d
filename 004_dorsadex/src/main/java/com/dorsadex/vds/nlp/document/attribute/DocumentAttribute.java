/*
 * Element subtype that holds a name and value at document level, created through its Descriptor.
 */
package com.dorsadex.vds.nlp.document.attribute;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * A document-level output value (begin = end = 0).
 */
public class DocumentAttribute extends Element {

    private String name;
    private String value;

    public DocumentAttribute(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    /**
     * Fluent builder: the setters only record values, and create reads them, with the inherited
     * begin and end, at call time. One descriptor can therefore create several attributes.
     */
    public static class Descriptor extends ElementDescriptor<Descriptor> {

        private String name;
        private String value;

        public Descriptor setName(String name) {
            this.name = name;
            return this;
        }

        public Descriptor setValue(String value) {
            this.value = value;
            return this;
        }

        @Override
        public DocumentAttribute create(Document document) {
            DocumentAttribute attribute = new DocumentAttribute(document, getBegin(), getEnd());
            // name and value are private but reachable from the nested class; nothing else sets
            // them after creation.
            attribute.name = name;
            attribute.value = value;
            return attribute;
        }
    }
}
