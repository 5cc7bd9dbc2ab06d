/*
 * An element holding a chunk type and a data value over a span. It can only be filled through its
 * Descriptor, whose create copies the collected values into a new instance bound to the given
 * document.
 */
package com.dorsadex.nlp.automl.chunking;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * A span found by auto-tagging as another occurrence of a manually tagged chunk. Not a {@link Chunk}: the
 * auto-tagging adds a plain chunk at the same span.
 */
public class AutoTaggedChunk extends Element {

    private String chunkType;
    private String dataValue;

    public AutoTaggedChunk(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public String getChunkType() {
        return chunkType;
    }

    public String getDataValue() {
        return dataValue;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    /**
     * Binds the self type, so span setters inherited from ElementDescriptor chain into
     * setChunkType and setDataValue.
     */
    public static class Descriptor extends ElementDescriptor<Descriptor> {

        private String chunkType;
        private String dataValue;

        public Descriptor setChunkType(String chunkType) {
            this.chunkType = chunkType;
            return this;
        }

        public Descriptor setDataValue(String dataValue) {
            this.dataValue = dataValue;
            return this;
        }

        @Override
        public AutoTaggedChunk create(Document document) {
            // Values are copied when create runs, so later setter calls on the descriptor do not
            // affect chunks already created.
            AutoTaggedChunk chunk = new AutoTaggedChunk(document, getBegin(), getEnd());
            chunk.chunkType = chunkType;
            chunk.dataValue = dataValue;
            return chunk;
        }
    }
}
