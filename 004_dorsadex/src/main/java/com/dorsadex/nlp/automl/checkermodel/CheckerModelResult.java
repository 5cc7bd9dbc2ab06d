/*
 * An element carrying a name and a value over a span, built through its nested Descriptor. The
 * descriptor collects begin, end, name and value, and create binds them to a document. The fields
 * have no setters, so create is the only way to fill them.
 */
package com.dorsadex.nlp.automl.checkermodel;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * The checker model's verdict on a focus element of an extracted chunk: name = chunk type, value =
 * {@code correct} or {@code incorrect}.
 */
public class CheckerModelResult extends Element {

    private String name;
    private String value;

    public CheckerModelResult(Document document, int begin, int end) {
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
     * Binds the self type to this Descriptor, so inherited span setters chain into setName and
     * setValue.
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
        public CheckerModelResult create(Document document) {
            // Each call makes a new result from the values the descriptor holds at that moment.
            CheckerModelResult result = new CheckerModelResult(document, getBegin(), getEnd());
            result.name = name;
            result.value = value;
            return result;
        }
    }
}
