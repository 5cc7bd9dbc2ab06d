/*
 * Adds no state or behaviour to Chunk. It has the three-argument constructor that reflective chunk
 * creation requires.
 */
package com.dorsadex.nlp.automl.chunking;

import com.dorsadex.vds.sdk.api.nlp.model.Document;

/**
 * A chunk used as a focus element: its value for training is its data value, not its text.
 */
public class AutoMLChunk extends Chunk {

    public AutoMLChunk(Document document, int begin, int end) {
        super(document, begin, end);
    }
}
