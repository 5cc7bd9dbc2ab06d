/*
 * Builds a classification document through a fluent builder that hands its id, text, content and
 * descriptors straight to the shared base store. Label queries are answered from that store,
 * sorted by score. The base class creates every label descriptor as an AutoMLLabel, so findLabels
 * sees those objects through findAll.
 */
package com.dorsadex.document;

import com.dorsadex.vds.sdk.api.nlp.model.ClassificationDocument;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Label;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A document to classify. Label descriptors become {@link com.dorsadex.document.elements.AutoMLLabel}s.
 */
public class AutoMLClassificationDocument extends BaseAutoMLDocument implements ClassificationDocument {

    private AutoMLClassificationDocument(Builder builder) {
        super(builder.id, builder.text, builder.content, builder.descriptors);
    }

    @Override
    public List<Label> findLabels() {
        // Copies the labels that findAll returns, then sorts them highest score first. Any gold
        // labels are left out unless the mode shows them. List.sort is stable, so labels with
        // equal scores keep their document order.
        List<Label> labels = new ArrayList<>(findAll(Label.class));
        labels.sort(Comparator.comparingDouble(Label::getScore).reversed());
        return labels;
    }

    public static class Builder {
        private String id;
        private String text;
        private String content;
        private List<Element.ElementDescriptor> descriptors;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder descriptors(List<Element.ElementDescriptor> descriptors) {
            this.descriptors = descriptors;
            return this;
        }

        /**
         * Unset fields stay null. The base constructor turns a null text into an empty string and
         * a null descriptor list into a document that holds only a whole-text Content element.
         */
        public AutoMLClassificationDocument build() {
            return new AutoMLClassificationDocument(this);
        }
    }
}
