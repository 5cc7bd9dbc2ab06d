/*
 * Gives gold chunks their own element type and descriptor. create builds a GoldChunk over the
 * descriptor's span, then passes it through the inherited fill before returning it.
 */
package com.dorsadex.document.result;

import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.sdk.api.nlp.model.Document;

/**
 * A gold (expected) chunk, built from the gold outcomes of a document.
 */
public class GoldChunk extends Chunk {

    public GoldChunk(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends Chunk.Descriptor<Descriptor> {

        @Override
        public GoldChunk create(Document document) {
            return fill(new GoldChunk(document, getBegin(), getEnd()));
        }
    }
}
