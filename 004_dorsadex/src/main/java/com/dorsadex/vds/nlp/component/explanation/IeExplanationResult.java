/*
 * Ties one token's explanation to its text and begin/end offsets.
 */
package com.dorsadex.vds.nlp.component.explanation;

/**
 * The explanation of the prediction for one token.
 */
public class IeExplanationResult {

    private ExplanationResultsInfo explanation;
    private String text;
    private int begin;
    private int end;

    /**
     * The fields are set only here and have no accessors.
     */
    public IeExplanationResult(ExplanationResultsInfo explanation, String text, int begin, int end) {
        this.explanation = explanation;
        this.text = text;
        this.begin = begin;
        this.end = end;
    }
}
