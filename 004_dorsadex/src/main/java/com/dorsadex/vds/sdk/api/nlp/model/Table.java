/*
 * Table element, a plain span. Its descriptor's create copies only begin and end into a new Table
 * owned by the given document.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A table.
 */
public class Table extends Element {

    public Table(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        @Override
        public Table create(Document document) {
            return new Table(document, getBegin(), getEnd());
        }
    }
}
