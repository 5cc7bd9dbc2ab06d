package com.dorsadex.nlp.uima.annotator.ie.sequence;

import java.security.InvalidParameterException;

public class SequenceOfBIESOTagsLogprobProcessor extends SequenceOfBIESOTagsProcessor {

    //Scores slightly outside [0,1] are tolerated; non-positive scores are clamped to EPSILON before the logarithm.
    private static Double EPSILON = 1e-13;

    @Override
    protected double processScore(double score) {
        if (score < -EPSILON || score > 1 + EPSILON)
            throw new InvalidParameterException("Score in [0,1] range is expected");
        // Example: 0 and -1e-14 both become log(1e-13), about -29.9, instead of negative infinity
        // or NaN.
        if (score <= 0) score = EPSILON;
        return Math.log(score);
    }
}
