/*
 * Is a chunk element tagged with a fold name and created through its descriptor. create builds the
 * chunk over the descriptor's span and runs it through the inherited fill; only then does it set
 * the fold name from the descriptor.
 */
package com.dorsadex.document.result;

import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.sdk.api.nlp.model.Document;

/**
 * A chunk built from the model results of a document, with the name of the fold that produced it.
 */
public class ModelResultChunk extends Chunk {

    /**
     * Null unless the descriptor set one, since the element itself has no setter.
     */
    private String foldName;

    public ModelResultChunk(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public String getFoldName() {
        return foldName;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends Chunk.Descriptor<Descriptor> {

        private String foldName;

        public Descriptor setFoldName(String foldName) {
            this.foldName = foldName;
            return this;
        }

        @Override
        public ModelResultChunk create(Document document) {
            ModelResultChunk chunk = fill(new ModelResultChunk(document, getBegin(), getEnd()));
            chunk.foldName = foldName;
            return chunk;
        }
    }
}
