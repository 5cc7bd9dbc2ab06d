/*
 * Predicted class element with a score. Its descriptor collects name and score and exposes
 * getters, so both can be read before an element is built. create copies them into a new Label.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A predicted class of a document with its score.
 */
public class Label extends Element {

    protected String name;
    protected double score;

    public Label(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public String getName() {
        return name;
    }

    public double getScore() {
        return score;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        private String name;
        /**
         * Defaults to 0.0 when setScore is never called.
         */
        private double score;

        public Descriptor setName(String name) {
            this.name = name;
            return this;
        }

        public Descriptor setScore(double score) {
            this.score = score;
            return this;
        }

        public String getName() {
            return name;
        }

        public double getScore() {
            return score;
        }

        @Override
        public Label create(Document document) {
            // Copies name and score onto a Label over the descriptor's span, owned by the given
            // document.
            Label label = new Label(document, getBegin(), getEnd());
            label.name = name;
            label.score = score;
            return label;
        }
    }
}
