/*
 * The contract for a text and its elements. It covers raw input and parsed text, lookups by type,
 * by span containment in either direction, in bulk per covering or covered element, and by
 * neighbourhood. It also covers adding and removing elements. Additions take an element descriptor
 * rather than an element.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A text with its elements. Offsets are half-open {@code [begin, end)} over {@link #getText()}. Queries return
 * the stored instances in document order (begin ascending, end descending, then insertion order) in fresh
 * mutable collections.
 */
public interface Document {

    String getId();

    /**
     * All element offsets index into this string, not into getContent.
     */
    String getText();

    /**
     * @return the raw input before parsing
     */
    String getContent();

    <T extends Element> List<T> findAll(Class<T> type);

    /**
     * Elements of the type inside the cover (equal spans included), the cover itself excluded.
     */
    <T extends Element> List<T> findCovered(Class<T> type, Element cover);

    <T extends Element> List<T> findCovered(Class<T> type, int begin, int end);

    /**
     * Elements of the type around the inner element, the inner element excluded: outermost first, innermost last.
     */
    <T extends Element> List<T> findCovering(Class<T> type, Element inner);

    <T extends Element> List<T> findCovering(Class<T> type, int begin, int end);

    /**
     * Every element of the covering type mapped to the covered-type elements inside it.
     */
    <V extends Element, K extends Element> Map<K, Collection<V>> findAllCovered(Class<K> covering, Class<V> covered);

    /**
     * Every element of the covered type mapped to the covering-type elements around it.
     */
    <V extends Element, K extends Element> Map<K, Collection<V>> findAllCovering(Class<K> covered, Class<V> covering);

    /**
     * Up to count nearest elements ending before the anchor begins, in document order (nearest last).
     */
    <T extends Element> List<T> findPrevious(Class<T> type, Element anchor, int count);

    /**
     * Up to count nearest elements beginning after the anchor ends, in document order (nearest first).
     */
    <T extends Element> List<T> findNext(Class<T> type, Element anchor, int count);

    /**
     * E.g. a Cell.Descriptor from Cell.descriptor() with its span and indexes set.
     */
    void add(Element.ElementDescriptor<?> descriptor);

    /**
     * Takes the element itself; the queries return the stored instances to pass here.
     */
    void remove(Element element);
}
