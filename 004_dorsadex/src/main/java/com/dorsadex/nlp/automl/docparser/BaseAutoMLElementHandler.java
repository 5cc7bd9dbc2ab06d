package com.dorsadex.nlp.automl.docparser;

import com.dorsadex.nlp.uima.annotator.ie.TagHandler;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.List;

/**
 * SAX handler of the document parsers: collects the text and tags of a parsed document (as
 * {@link TagHandler} does) and turns them into element descriptors over that text.
 */
public abstract class BaseAutoMLElementHandler extends TagHandler {

    /**
     * Descriptors of the elements found; call after parsing has finished.
     */
    public abstract List<Element.ElementDescriptor> getDescriptors();
}
