/*
 * Fixes the generic types to tokens and SubModelIeResult chunks. The class objects must still be
 * passed in, because the base class uses chunkClass reflectively.
 */
package com.dorsadex.nlp.automl.chunking;

import com.dorsadex.vds.sdk.api.nlp.model.Token;

/**
 * BIESO chunking of tokens over the spans of sub-model IE results.
 */
public class AutoMLExpandableBiesoSubModelChunking extends AutoMLExpandableBiesoChunking<Token, SubModelIeResult> {

    public AutoMLExpandableBiesoSubModelChunking(Class<Token> focusClass, Class<SubModelIeResult> chunkClass) {
        super(focusClass, chunkClass);
    }
}
