package com.dorsadex.nlp.uima.annotator.ie.sequence;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DefaultSequenceOfTagProcessor implements SequenceOfTagsProcessor {

    /**
     * Converts a sequence of score maps to a sequence of outcomes by taking the highest-scored label of each map.
     * 'N' (no-value) labels are converted to 'O'.
     *
     * @param nerScores sequence of scores for each outcome
     * @return converted results
     */
    @Override
    public List<Outcome> process(List<Map<String, Double>> nerScores) {
        List<Outcome> outcomes = new ArrayList<>();

        // An empty score map adds no outcome, so the result can be shorter than the input and
        // later outcomes no longer line up with their positions.
        for (Map<String, Double> scores : nerScores) {
            scores.entrySet().stream()
                .max(Comparator.comparingDouble(Map.Entry::getValue))
                .map(this::mapToOutcome)
                .ifPresent(outcomes::add);
        }

        return outcomes;
    }

    /**
     * Only the exact label "N" is renamed to "O"; the score is kept unchanged.
     */
    protected Outcome mapToOutcome(Map.Entry<String, Double> entry) {
        String name = entry.getKey();
        if ("N".equals(name)) {
            name = "O";
        }
        return new Outcome(name, entry.getValue());
    }
}
