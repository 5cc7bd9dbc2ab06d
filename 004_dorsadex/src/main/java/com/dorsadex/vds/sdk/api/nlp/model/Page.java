/*
 * Page element whose descriptor carries a page index. create copies that index onto a new Page
 * over the descriptor's span.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A page.
 */
public class Page extends Element {

    private int pageIndex;

    public Page(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        /**
         * Stays 0 when setPageIndex is never called, so it cannot be told apart from a real first
         * page.
         */
        private int pageIndex;

        public Descriptor setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        @Override
        public Page create(Document document) {
            Page element = new Page(document, getBegin(), getEnd());
            element.pageIndex = pageIndex;
            return element;
        }
    }
}
