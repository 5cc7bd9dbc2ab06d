/*
 * A span-only element, created for a document through its Descriptor.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * The content part of a document, usually its whole text.
 */
public class Content extends Element {

    public Content(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        @Override
        public Content create(Document document) {
            // Each call returns a new Content over the descriptor's span.
            return new Content(document, getBegin(), getEnd());
        }
    }
}
