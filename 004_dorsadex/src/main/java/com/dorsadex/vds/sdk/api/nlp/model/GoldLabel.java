/*
 * Gold document class element whose descriptor carries a name. create puts that name on a new
 * GoldLabel over the descriptor's span.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * The gold (human labelled) class of a document; hidden when the document mode hides gold elements.
 */
public class GoldLabel extends Element {

    private String name;

    public GoldLabel(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public String getName() {
        return name;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        private String name;

        public Descriptor setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public GoldLabel create(Document document) {
            // The name stays null when setName was never called.
            GoldLabel label = new GoldLabel(document, getBegin(), getEnd());
            label.name = name;
            return label;
        }
    }
}
