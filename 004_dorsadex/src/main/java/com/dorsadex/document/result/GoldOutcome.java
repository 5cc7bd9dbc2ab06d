/*
 * Stores a name and a value over a span, set only through the descriptor. The descriptor collects
 * both with chained setters, and create copies them onto a new element of the descriptor's span.
 * Unset values stay null.
 */
package com.dorsadex.document.result;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * The gold outcome of a token (not hidden by the document mode).
 */
public class GoldOutcome extends Element {

    /**
     * The element has no setters, so these fields can only be filled by the descriptor's create.
     */
    private String name;
    private String value;

    public GoldOutcome(Document document, int begin, int end) {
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
        public GoldOutcome create(Document document) {
            GoldOutcome outcome = new GoldOutcome(document, getBegin(), getEnd());
            outcome.name = name;
            outcome.value = value;
            return outcome;
        }
    }
}
