package com.dorsadex.nlp.uima.annotator.ie.sequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SequenceOfCheckerTagsProcessor implements SequenceOfTagsProcessor {

    /**
     * Converts a sequence of model correction scores to a sequence of outcomes,
     * picking for each token the label with the larger absolute score
     *
     * @return converted results
     */
    @Override
    public List<Outcome> process(List<Map<String, Double>> checkerScores) {
        List<Outcome> outcomes = new ArrayList<>();
        double defaultValue = getDefaultValue();
        // Iterate over the list of tokens with scores and convert to list of outcomes
        for (Map<String, Double> scoreMap : checkerScores) {
            double probabilityCorrect = scoreMap.getOrDefault("S-correct", defaultValue);
            double probabilityIncorrect = scoreMap.getOrDefault("S-incorrect", defaultValue);
            // Absolute values are compared, so a missing label's default 0 loses to any other
            // score. Ties go to S-incorrect.
            if (Math.abs(probabilityCorrect) > Math.abs(probabilityIncorrect)) {
                outcomes.add(new Outcome("S-correct", probabilityCorrect));
            } else {
                outcomes.add(new Outcome("S-incorrect", probabilityIncorrect));
            }
        }
        return outcomes;
    }

    protected double getDefaultValue() {
        return 0;
    }
}
