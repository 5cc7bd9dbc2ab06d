/*
 * Adds no state or behaviour to GoldChunk but gives the chunk its own class, so a type query can
 * select these chunks alone.
 */
package com.dorsadex.document.result;

import com.dorsadex.vds.sdk.api.nlp.model.Document;

/**
 * The gold chunk class the AutoML chunking builds (detached) from gold outcomes.
 */
public class AutoMLGoldChunk extends GoldChunk {

    public AutoMLGoldChunk(Document document, int begin, int end) {
        super(document, begin, end);
    }
}
