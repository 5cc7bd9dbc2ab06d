package com.dorsadex.nlp.automl.chunking;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.List;

/**
 * Translates between chunks and one outcome per focus element.
 *
 * @param <O> outcome type
 * @param <F> focus element type
 * @param <C> chunk type
 */
public interface AutoMLChunking<O, F extends Element, C extends Chunk> {

    /**
     * @return one outcome per focus element, in the same order
     */
    List<O> createOutcomes(Document document, List<F> focusElements, List<C> chunks);

    /**
     * @return chunks decoded from the outcomes of the focus elements, detached from the document, in document
     *         order
     */
    List<C> createChunks(Document document, List<F> focusElements, List<O> outcomes);
}
