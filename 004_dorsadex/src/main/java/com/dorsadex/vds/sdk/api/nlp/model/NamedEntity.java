/*
 * Named entity element with a type and a score. Its descriptor collects both, and create copies
 * them onto a new NamedEntity over the descriptor's span.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A named entity of a type (date, phone, iban...).
 */
public class NamedEntity extends Element {

    private String type;
    private double score;

    public NamedEntity(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public String getType() {
        return type;
    }

    public double getScore() {
        return score;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        private String type;
        /**
         * Defaults to 0.0; BaseNerAnnotator always sets it to 1.0.
         */
        private double score;

        public Descriptor setType(String type) {
            this.type = type;
            return this;
        }

        public Descriptor setScore(double score) {
            this.score = score;
            return this;
        }

        @Override
        public NamedEntity create(Document document) {
            // Builds the entity over the descriptor's span and copies type and score unchanged.
            NamedEntity entity = new NamedEntity(document, getBegin(), getEnd());
            entity.type = type;
            entity.score = score;
            return entity;
        }
    }
}
