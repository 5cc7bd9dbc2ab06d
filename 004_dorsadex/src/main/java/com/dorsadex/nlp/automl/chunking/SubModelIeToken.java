/*
 * An element pairing a span with an outcome string, a score and a model code, all set once through
 * its Descriptor. It extends Element rather than Chunk, so it is not a Chunk and has no chunk
 * type.
 */
package com.dorsadex.nlp.automl.chunking;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * The BIESO outcome of a token inside a sub-model IE result, with that result's score and model code.
 */
public class SubModelIeToken extends Element {

    private String outcome;
    /**
     * Stays 0.0 when setScore is never called on the descriptor.
     */
    private double score;
    private String modelCode;

    public SubModelIeToken(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public String getOutcome() {
        return outcome;
    }

    public double getScore() {
        return score;
    }

    public String getModelCode() {
        return modelCode;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        private String outcome;
        private double score;
        private String modelCode;

        public Descriptor setOutcome(String outcome) {
            this.outcome = outcome;
            return this;
        }

        public Descriptor setScore(double score) {
            this.score = score;
            return this;
        }

        public Descriptor setModelCode(String modelCode) {
            this.modelCode = modelCode;
            return this;
        }

        @Override
        public SubModelIeToken create(Document document) {
            // Each call makes a new token from the descriptor's current values, so one descriptor
            // can serve several documents.
            SubModelIeToken token = new SubModelIeToken(document, getBegin(), getEnd());
            token.outcome = outcome;
            token.score = score;
            token.modelCode = modelCode;
            return token;
        }
    }
}
