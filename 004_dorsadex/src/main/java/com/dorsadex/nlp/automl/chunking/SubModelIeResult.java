/*
 * A Chunk that also carries a model code. Its descriptor inherits the chunk setters from
 * Chunk.Descriptor and adds setModelCode.
 */
package com.dorsadex.nlp.automl.chunking;

import com.dorsadex.vds.sdk.api.nlp.model.Document;

/**
 * A chunk found by a sub-model, with the code of that model. Created by hosts.
 */
public class SubModelIeResult extends Chunk {

    private String modelCode;

    public SubModelIeResult(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public String getModelCode() {
        return modelCode;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends Chunk.Descriptor<Descriptor> {

        private String modelCode;

        public Descriptor setModelCode(String modelCode) {
            this.modelCode = modelCode;
            return this;
        }

        @Override
        public SubModelIeResult create(Document document) {
            // fill first sets the type, score and data value. The model code is held only by this
            // descriptor, so it is added afterwards.
            SubModelIeResult result = fill(new SubModelIeResult(document, getBegin(), getEnd()));
            result.modelCode = modelCode;
            return result;
        }
    }
}
