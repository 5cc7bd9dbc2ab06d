/*
 * Search-span element whose descriptor carries only begin and end, which create copies into a new
 * boundary owned by the given document.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A span inside which named entities are searched.
 */
public class EntityBoundary extends Element {

    public EntityBoundary(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        @Override
        public EntityBoundary create(Document document) {
            return new EntityBoundary(document, getBegin(), getEnd());
        }
    }
}
