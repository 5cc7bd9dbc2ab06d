/*
 * Extends an instance with the covered text, its begin and end offsets, an outcome value string
 * and a skip-on-train flag. AutoMLUnifiedPerDocumentDataWriter copies these into UnifiedInstance
 * lines. Instances of other types lose this information when written.
 */
package com.dorsadex.nlp.uima.api.writer;

import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.util.Collections;
import java.util.List;

/**
 * An instance that also carries the text and span of its focus element and the gold value it
 * belongs to.
 */
public class InstanceWithText<O> extends Instance<O> {

    private static final long serialVersionUID = 1L;

    private String text;
    private String outcomeValue;
    private int begin;
    private int end;
    /**
     * Three states: null when unset, TRUE or FALSE. UnifiedInstanceToInstanceConverter skips a
     * line only when it is TRUE.
     */
    private Boolean skipOnTrain;

    public InstanceWithText(String text, int begin, int end) {
        // Gives a text-only instance with a null outcome, no features and a null outcome value.
        this(null, Collections.emptyList(), text, null, begin, end);
    }

    public InstanceWithText(O outcome, List<Feature> features, String text) {
        // Gives a span of 0 to 0 and a null outcome value.
        this(outcome, features, text, null, 0, 0);
    }

    public InstanceWithText(O outcome, List<Feature> features, String text, String outcomeValue, int begin, int end) {
        super(outcome, features);
        this.text = text;
        this.outcomeValue = outcomeValue;
        this.begin = begin;
        this.end = end;
    }

    public String getText() {
        return text;
    }

    public String getOutcomeValue() {
        return outcomeValue;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public Boolean isSkipOnTrain() {
        return skipOnTrain;
    }

    public void setSkipOnTrain(Boolean skipOnTrain) {
        this.skipOnTrain = skipOnTrain;
    }
}
