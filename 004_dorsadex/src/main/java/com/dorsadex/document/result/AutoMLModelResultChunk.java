/*
 * Adds nothing to ModelResultChunk but its own class, so a type query can select these chunks
 * alone. Its fold name stays null when built through this constructor.
 */
package com.dorsadex.document.result;

import com.dorsadex.vds.sdk.api.nlp.model.Document;

/**
 * The model result chunk class the AutoML chunking builds (detached) from model results.
 */
public class AutoMLModelResultChunk extends ModelResultChunk {

    public AutoMLModelResultChunk(Document document, int begin, int end) {
        super(document, begin, end);
    }
}
