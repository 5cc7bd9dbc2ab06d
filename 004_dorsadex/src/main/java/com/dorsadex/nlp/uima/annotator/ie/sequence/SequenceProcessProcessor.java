/*
 * Rewrites each ModelResult in a document with the label and score chosen by a pluggable sequence
 * processor. initialize must run before process. It loads the processor class by name through its
 * public no-argument constructor, falling back to SequenceOfBIESOTagsProcessor when no name was
 * given. process collects the document's ModelResults in findAll order and turns each into a score
 * map. It hands the whole list to the processor and writes outcome i back onto result i.
 */
package com.dorsadex.nlp.uima.annotator.ie.sequence;

import com.dorsadex.document.result.ModelResult;
import com.dorsadex.nlp.uima.util.ModelResultUtils;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SequenceProcessProcessor implements AutoMLProcessor {

    private static final String DEFAULT_SEQUENCE_PROCESSOR_CLASS = SequenceOfBIESOTagsProcessor.class.getName();
    private String sequenceOfOutcomeProcessorClassName;
    private SequenceOfTagsProcessor sequenceOfOutcomeProcessor;

    public SequenceProcessProcessor(String sequenceOfOutcomeProcessorClassName) {
        this.sequenceOfOutcomeProcessorClassName = sequenceOfOutcomeProcessorClassName;
    }

    @OnInit
    public void initialize() {
        try {
            String sequenceProcessorClass = sequenceOfOutcomeProcessorClassName == null ?
                    DEFAULT_SEQUENCE_PROCESSOR_CLASS : sequenceOfOutcomeProcessorClassName;
            // Any reflection failure, such as an unknown class, no public no-argument constructor,
            // or a class not implementing SequenceOfTagsProcessor, surfaces as SdkException.
            sequenceOfOutcomeProcessor = (SequenceOfTagsProcessor) Class.forName(sequenceProcessorClass).getConstructor().newInstance();
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    @Override
    public void process(Document doc) {
        //Select ModelResults
        List<ModelResult> modelResults = doc.findAll(ModelResult.class);
        //Convert to list of maps with probabilities
        List<Map<String, Double>> nerScores = modelResults.stream().map(ModelResultUtils::getScoreMap).collect(Collectors.toList());
        //Process sequence (merge, correct etc)
        List<Outcome> outcomes = sequenceOfOutcomeProcessor.process(nerScores);
        //Apply modifications
        for (int i = 0; i < outcomes.size(); i++) {
            ModelResult modelResult = modelResults.get(i);
            Outcome outcome = outcomes.get(i);
            modelResult.setName(outcome.getName());
            modelResult.setScore(outcome.getScore());
        }
    }
}
