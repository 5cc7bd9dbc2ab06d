/*
 * Element is the base type for spans of a document's text, and ElementDescriptor is the base
 * builder that describes them before they exist. A descriptor collects begin and end through
 * fluent setters that return the concrete subtype via self(), and its create method turns it into
 * an element bound to the given document. Each element gets a numeric string id from one JVM-wide
 * counter when it is constructed. An element reads its text from the owning document each time it
 * is asked, so it stores offsets only.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A span {@code [begin, end)} of a document's text. Elements are created by {@link Document#add} from a
 * {@link ElementDescriptor}; equality is identity.
 */
public abstract class Element {

    /**
     * Shared by every Element subclass in the JVM, so ids are unique across documents, not just
     * within one; the first element gets "1".
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final String id = Long.toString(SEQUENCE.incrementAndGet());
    private Document document;
    protected int begin;
    protected int end;

    /**
     * For detached elements that belong to no document.
     */
    protected Element() {
    }

    public Element(Document document, int begin, int end) {
        this.document = document;
        this.begin = begin;
        this.end = end;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    /**
     * @return the covered document text, or null for a detached element
     */
    public String getText() {
        // Offsets index the document's text directly, so begin 2 and end 5 over "abcdefg" give
        // "cde"; offsets outside the text make substring throw.
        return document == null ? null : document.getText().substring(begin, end);
    }

    /**
     * @return an id unique among the elements of a document
     */
    public String getId() {
        return id;
    }

    public Document getDocument() {
        return document;
    }

    @Override
    public String toString() {
        // Prints a half-open span, for example "Token[3,7)".
        return getClass().getSimpleName() + "[" + begin + "," + end + ")";
    }

    /**
     * Description of an element to add to a document. Setters are fluent and return the concrete descriptor.
     */
    public static abstract class ElementDescriptor<D extends ElementDescriptor<D>> {

        private int begin;
        private int end;

        @SuppressWarnings("unchecked")
        protected D self() {
            // The cast holds because each concrete descriptor passes itself as D, as in
            // EntityBoundary.Descriptor extends ElementDescriptor<Descriptor>.
            return (D) this;
        }

        public D setBegin(int begin) {
            this.begin = begin;
            return self();
        }

        public D setEnd(int end) {
            this.end = end;
            return self();
        }

        public int getBegin() {
            return begin;
        }

        public int getEnd() {
            return end;
        }

        /**
         * Builds the element this descriptor describes, owned by the given document.
         */
        public abstract Element create(Document document);
    }
}
