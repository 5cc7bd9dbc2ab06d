/*
 * Token element, a plain span. Its descriptor's create copies only begin and end into a new Token
 * owned by the given document.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A token of the text.
 */
public class Token extends Element {

    public Token(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        @Override
        public Token create(Document document) {
            return new Token(document, getBegin(), getEnd());
        }
    }
}
