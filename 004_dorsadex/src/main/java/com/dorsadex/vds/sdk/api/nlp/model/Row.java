/*
 * Table row element, a plain span. Its descriptor's create copies only begin and end into a new
 * Row owned by the given document.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A table row.
 */
public class Row extends Element {

    public Row(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        @Override
        public Row create(Document document) {
            return new Row(document, getBegin(), getEnd());
        }
    }
}
