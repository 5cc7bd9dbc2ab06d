/*
 * Runs a fixed list of document processors as one unit. init hands the same model map to each
 * processor through the shared lifecycle executor, process passes a document through them in list
 * order, and destroy asks the executor to tear each one down. A failure in process or destroy is
 * logged and does not stop the remaining processors.
 */
package com.dorsadex.nlp.uima.processing;

import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.processing.ProcessingException;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeProcessor {

    private static final Logger logger = LoggerFactory.getLogger(CompositeProcessor.class);

    private final List<Processor> processors = new ArrayList<>();

    private LifecycleEventExecutor eventExecutor = LifecycleEventExecutor.getInstance();

    public CompositeProcessor(List<Processor> processors) {
        // The elements are copied into this object's own list, so later changes to the caller's
        // list have no effect here.
        this.processors.addAll(processors);
    }

    public void init(final Map<String, Object> modelMap) {
        // Unlike process and destroy, this step catches nothing, so an exception stops the
        // remaining inits.
        this.processors.forEach(p -> eventExecutor.executeInit(p, modelMap));
    }

    public void process(final Document document) {
        for (final Processor processor : this.processors) {
            try {
                processor.process(document);
            } catch (final ProcessingException e) {
                logger.error("Error during postProcessing", e);
            }
        }
    }

    public void destroy() {
        this.processors.forEach(p -> {
            try {
                eventExecutor.executeDestroy(p, Collections.emptyMap());
            } catch (Exception e) {
                logger.warn("Error during execution destroy on processor: {}", p.toString());
            }
        });
    }
}
