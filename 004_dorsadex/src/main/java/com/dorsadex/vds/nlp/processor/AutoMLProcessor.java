/*
 * Redeclares Processor.process(Document) without adding members, giving AutoML pipeline processors
 * their own type.
 */
package com.dorsadex.vds.nlp.processor;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;

/**
 * A processor of the AutoML pipeline.
 */
public interface AutoMLProcessor extends Processor {

    @Override
    void process(Document document);
}
