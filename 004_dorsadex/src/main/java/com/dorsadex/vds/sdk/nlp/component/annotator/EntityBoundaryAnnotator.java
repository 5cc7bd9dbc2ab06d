/*
 * Adds one EntityBoundary that covers the entire document text, so later regex-based annotators
 * search all of the text as a single span.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator;

import com.dorsadex.vds.sdk.api.nlp.annotation.Produces;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.EntityBoundary;

/**
 * Marks the span in which named entities are searched: the whole text, so that multi-line entities
 * (addresses) stay inside one boundary.
 */
@Produces(EntityBoundary.class)
public class EntityBoundaryAnnotator implements Annotator<Document> {

    @Override
    public void process(Document document) {
        // Text of length 120 gives the span [0,120); empty text gives an empty span [0,0).
        document.add(EntityBoundary.descriptor().setBegin(0).setEnd(document.getText().length()));
    }
}
