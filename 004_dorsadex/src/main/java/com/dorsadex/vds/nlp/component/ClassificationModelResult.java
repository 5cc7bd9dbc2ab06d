/*
 * JSON-bound holder of class names and their scores.
 */
package com.dorsadex.vds.nlp.component;

import java.util.Map;

/**
 * The class scores a classification model gave a document (read from JSON).
 */
public class ClassificationModelResult {

    /**
     * Nothing in the class assigns it, so it stays null unless a reflective reader such as a JSON
     * binder sets it.
     */
    private Map<String, Double> categoriesScores;

    public Map<String, Double> getCategoriesScores() {
        return categoriesScores;
    }
}
