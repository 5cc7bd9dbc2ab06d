/*
 * Template for named entity annotators. process asks the subclass's findNERs for spans in document
 * offsets, then adds one NamedEntity per span through createElement, typed with the mentionType
 * given at construction. ElementDTO carries a span and optionally its text between the two steps;
 * its offsets are mutable so that callers can shift them from local to document coordinates.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator.ner;

import com.dorsadex.vds.sdk.api.nlp.annotation.Produces;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.List;

/**
 * Adds a {@link NamedEntity} of the mention type for each span a subclass finds.
 */
@Produces(NamedEntity.class)
public abstract class BaseNerAnnotator implements Annotator<Document> {

    /**
     * Type written on every entity this annotator adds through process.
     */
    protected String mentionType;

    protected BaseNerAnnotator(String mentionType) {
        this.mentionType = mentionType;
    }

    @Override
    public void process(Document document) {
        // One entity is added per span returned, in list order; duplicate spans produce duplicate
        // entities.
        for (ElementDTO dto : findNERs(document)) {
            createElement(document, dto, mentionType);
        }
    }

    /**
     * @return the spans found, in document offsets
     */
    protected abstract List<ElementDTO> findNERs(Document document);

    /**
     * Adds a named entity of the given type over the span (score 1.0).
     */
    protected void createElement(Document document, ElementDTO dto, String type) {
        // Score is fixed at 1.0, and the DTO's text is not stored on the entity.
        document.add(NamedEntity.descriptor()
                .setBegin(dto.getStart())
                .setEnd(dto.getEnd())
                .setType(type)
                .setScore(1.0));
    }

    /**
     * A found span with its text.
     */
    public static class ElementDTO {
        /**
         * Null when the two-argument constructor is used.
         */
        private final String text;
        private int start;
        private int end;

        public ElementDTO(int start, int end) {
            this(null, start, end);
        }

        public ElementDTO(String text, int start, int end) {
            this.text = text;
            this.start = start;
            this.end = end;
        }

        public String getText() {
            return text;
        }

        public int getStart() {
            return start;
        }

        /**
         * Setters let callers shift offsets, for example from element-relative to document
         * offsets.
         */
        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }
}
