/*
 * Line-of-text element whose descriptor carries a line index. create copies that index onto a new
 * Line over the descriptor's span.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A line of text.
 */
public class Line extends Element {

    private int lineIndex;

    public Line(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        /**
         * Stays 0 when setLineIndex is never called, so the first line and a missing index look
         * the same.
         */
        private int lineIndex;

        public Descriptor setLineIndex(int lineIndex) {
            this.lineIndex = lineIndex;
            return this;
        }

        @Override
        public Line create(Document document) {
            Line element = new Line(document, getBegin(), getEnd());
            element.lineIndex = lineIndex;
            return element;
        }
    }
}
