/*
 * Holds a token's classes with parallel scores, plus an optional value, name and score. The
 * descriptor copies its class and score lists into each new element, so later changes to the
 * descriptor's lists never reach the element. Until a setter overrides them, getName and getScore
 * are derived on every call from the current lists.
 */
package com.dorsadex.document.result;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The classifier output for a token: the classes with their scores. Until set, name and score are those of
 * the best scored class.
 */
public class ModelResult extends Element {

    private List<String> classes = new ArrayList<>();
    private List<Double> scores = new ArrayList<>();
    private String value;
    private String name;
    /**
     * Boxed so that null can mean unset; once setScore is called, the fixed value replaces the
     * derived one.
     */
    private Double score;

    public ModelResult(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public String getName() {
        if (name == null) {
            int best = bestIndex();
            // When no class has a score, the name is null.
            return best < 0 ? null : classes.get(best);
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getScore() {
        if (score == null) {
            int best = bestIndex();
            // When no class has a score, the score is 0.
            return best < 0 ? 0 : scores.get(best);
        }
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getValue() {
        return value;
    }

    public List<String> getClasses() {
        // Returns the live list, so changes here alter what getName and getScore derive.
        return classes;
    }

    public List<Double> getScores() {
        return scores;
    }

    private int bestIndex() {
        int best = -1;
        // Pairs classes and scores by index and stops at the shorter list. Because the comparison
        // is strictly greater-than, the first of tied scores wins. For classes a, b and c with
        // scores 0.2, 0.7 and 0.7, it returns 1, which is class b.
        for (int i = 0; i < Math.min(classes.size(), scores.size()); i++) {
            if (best < 0 || scores.get(i) > scores.get(best)) {
                best = i;
            }
        }
        return best;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        private List<String> classes = new ArrayList<>();
        private List<Double> scores = new ArrayList<>();
        private String value;

        public Descriptor setClasses(List<String> classes) {
            this.classes = classes;
            return this;
        }

        public Descriptor setScores(List<Double> scores) {
            this.scores = scores;
            return this;
        }

        public Descriptor setValue(String value) {
            this.value = value;
            return this;
        }

        @Override
        public ModelResult create(Document document) {
            ModelResult result = new ModelResult(document, getBegin(), getEnd());
            // Fresh copies per element, so several elements created from one descriptor never
            // share lists.
            result.classes = new ArrayList<>(classes);
            result.scores = new ArrayList<>(scores);
            result.value = value;
            return result;
        }
    }
}
