/*
 * A tag name paired with a boxed score. Both are final, so an instance never changes after
 * construction.
 */
package com.dorsadex.nlp.uima.annotator.ie.sequence;

/**
 * A decoded tag of one sequence position with its score; the score may be null when the tag had none.
 */
public class Outcome {

    private final String name;
    private final Double score;

    public Outcome(String name, Double score) {
        this.name = name;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public Double getScore() {
        return score;
    }

    @Override
    public String toString() {
        // A missing score prints as the text null, for example B-x:null.
        return name + ":" + score;
    }
}
