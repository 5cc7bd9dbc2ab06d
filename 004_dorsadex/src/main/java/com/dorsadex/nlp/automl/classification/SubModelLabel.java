/*
 * An element holding one model id and a map from category to score. It is created through its
 * Descriptor, with begin and end supplied by the caller.
 */
package com.dorsadex.nlp.automl.classification;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Map;

/**
 * The class scores one sub-model of an ensemble gave a document, over the whole text.
 */
public class SubModelLabel extends Element {

    private String modelId;
    /**
     * Null when the descriptor never received scores.
     */
    private Map<String, Double> categoriesScores;

    public SubModelLabel(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public String getModelId() {
        return modelId;
    }

    public Map<String, Double> getCategoriesScores() {
        return categoriesScores;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        private String modelId;
        private Map<String, Double> categoriesScores;

        public Descriptor setModelId(String modelId) {
            this.modelId = modelId;
            return this;
        }

        public Descriptor setCategoriesScores(Map<String, Double> categoriesScores) {
            this.categoriesScores = categoriesScores;
            return this;
        }

        @Override
        public SubModelLabel create(Document document) {
            SubModelLabel label = new SubModelLabel(document, getBegin(), getEnd());
            label.modelId = modelId;
            // The map is stored by reference, not copied. Changes to the map passed to
            // setCategoriesScores therefore show through getCategoriesScores.
            label.categoriesScores = categoriesScores;
            return label;
        }
    }
}
