/*
 * A single-method hook that receives the descriptor list and the parsed text. It acts by changing
 * that list in place, since process returns nothing.
 */
package com.dorsadex.nlp.automl.docparser;

import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.List;

/**
 * Adjusts or adds element descriptors of a parsed document before the document is built; offsets
 * refer to the parsed text. Handed to a parser by its host.
 */
@FunctionalInterface
public interface ElementDescriptorProcessor {

    void process(List<Element.ElementDescriptor> descriptors, String text);
}
