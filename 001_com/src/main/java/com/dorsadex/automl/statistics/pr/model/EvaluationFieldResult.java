/*
 * Holds the outcome of evaluating one field: the tag and value the model extracted, the gold tag
 * and value, and a score for each tag label. Setters return this, so a result can be built in one
 * chained expression. The scores map fills one label at a time through setScores.
 * getExtractedScore links the two halves by looking up the score stored under whatever tag was
 * extracted. Both setExtracted and the matching setScores call must therefore run before it yields
 * a number.
 */
package com.dorsadex.automl.statistics.pr.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One evaluated field: the extracted tag and value against the gold ones, with the model's score
 * per tag. "O" means that nothing was extracted, or that nothing was gold.
 */
public class EvaluationFieldResult {

    private String name;
    private String foldName;
    private String extracted;
    private String extractedValue;
    private String gold;
    private String goldValue;
    /**
     * Keyed by tag label; a second setScores call with the same label overwrites the first value.
     */
    private Map<String, Double> scores = new HashMap<>();

    public EvaluationFieldResult() {
    }

    public String getName() {
        return name;
    }

    public EvaluationFieldResult setName(String name) {
        this.name = name;
        return this;
    }

    public EvaluationFieldResult setFoldName(String foldName) {
        this.foldName = foldName;
        return this;
    }

    public String getExtracted() {
        return extracted;
    }

    public EvaluationFieldResult setExtracted(String extracted) {
        this.extracted = extracted;
        return this;
    }

    public String getExtractedValue() {
        return extractedValue;
    }

    public EvaluationFieldResult setExtractedValue(String extractedValue) {
        this.extractedValue = extractedValue;
        return this;
    }

    public String getGold() {
        return gold;
    }

    public EvaluationFieldResult setGold(String gold) {
        this.gold = gold;
        return this;
    }

    public String getGoldValue() {
        return goldValue;
    }

    public EvaluationFieldResult setGoldValue(String goldValue) {
        this.goldValue = goldValue;
        return this;
    }

    public EvaluationFieldResult setScores(String label, double score) {
        if (scores == null) {
            scores = new HashMap<>();
        }
        scores.put(label, score);
        return this;
    }

    /**
     * The score of the extracted tag, or null when there is none.
     */
    public Double getExtractedScore() {
        // A tag that was never scored, including a null extracted tag, gives null from this lookup
        // rather than zero.
        return scores == null ? null : scores.get(extracted);
    }
}
