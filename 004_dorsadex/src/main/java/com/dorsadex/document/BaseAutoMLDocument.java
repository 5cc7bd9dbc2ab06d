/*
 * Turns descriptors into elements at construction and always ensures that one Content element
 * exists; it then answers span queries over those elements. Lookups go through ofType, which
 * builds a type's sorted list on first use. add inserts the new element into every cached list of
 * a matching type by binary search, remove drops it by identity, and cleanCache discards the lists
 * so the next query rebuilds them from the master list. Queries either binary-search to the first
 * begin at or after a bound and scan forward, or scan from the start until begins pass the target.
 */
package com.dorsadex.document;

import com.dorsadex.document.elements.AutoMLLabel;
import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.GoldField;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;
import com.dorsadex.vds.sdk.api.nlp.model.Label;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory element store of the AutoML documents. Elements of a type are kept in document order (begin
 * ascending, end descending, then insertion order); these per-type lists are the index, built on first query
 * and kept up to date by writes. All access is synchronized, so worker threads may query concurrently.
 */
abstract class BaseAutoMLDocument implements AutoMLDocument {

    /**
     * For equal begins the longer span comes first, so an element precedes the shorter elements
     * that start with it: the spans [0,10) and [0,4) sort as [0,10), then [0,4).
     */
    private static final Comparator<Element> DOCUMENT_ORDER = Comparator.comparingInt(Element::getBegin)
            .thenComparing(Comparator.comparingInt(Element::getEnd).reversed());

    private final String id;
    private final String text;
    private final String content;
    /**
     * The master list in insertion order. Every sorted per-type list is rebuilt from it, so it
     * must hold every live element.
     */
    private final List<Element> elements = new ArrayList<>();
    /**
     * Keyed by the exact Class passed to a query. A subtype and its supertype get separate lists,
     * and one element can sit in several of them.
     */
    private final Map<Class<?>, List<Element>> elementsByType = new HashMap<>();
    /**
     * Volatile so that writes from the unsynchronized setMode are seen by other threads. isVisible
     * reads it on every query, so a mode change applies to the next filter.
     */
    private volatile DocumentMode mode = new DocumentMode();

    protected BaseAutoMLDocument(String id, String text, String content, List<Element.ElementDescriptor> descriptors) {
        this.id = id;
        // A null text becomes empty so that the default Content span below has a length; null text
        // gives the span [0,0).
        this.text = text == null ? "" : text;
        this.content = content;
        boolean hasContent = false;
        if (descriptors != null) {
            for (Element.ElementDescriptor<?> descriptor : descriptors) {
                add(descriptor);
                // Only when some descriptor is a Content one is the default whole-text Content
                // skipped.
                hasContent |= descriptor instanceof Content.Descriptor;
            }
        }
        if (!hasContent) {
            add(Content.descriptor().setBegin(0).setEnd(this.text.length()));
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public DocumentMode getMode() {
        return mode;
    }

    @Override
    public void setMode(DocumentMode mode) {
        // Null falls back to a fresh default mode, which keeps getMode non-null as the interface
        // promises.
        this.mode = mode == null ? new DocumentMode() : mode;
    }

    @Override
    public void initializeCache(Set indexes) {
        // the per-type lists, built on first query, serve every registered index
    }

    @Override
    public synchronized void cleanCache() {
        // Only the sorted views are cleared and the master list stays, so the next query for each
        // type rebuilds its list with a full sort.
        elementsByType.clear();
    }

    @Override
    public synchronized void add(Element.ElementDescriptor<?> descriptor) {
        // Label descriptors become AutoMLLabel so that they can carry an estimated accuracy; every
        // other descriptor creates its own element type.
        Element element = descriptor instanceof Label.Descriptor
                ? new AutoMLLabel(this, (Label.Descriptor) descriptor)
                : descriptor.create(this);
        elements.add(element);
        // Only lists that are already cached are patched; a type that is not cached yet picks up
        // the element when its list is first built. Each matching list gets the element after all
        // elements of equal order, which keeps ties in insertion order just as a fresh stable sort
        // would.
        for (Map.Entry<Class<?>, List<Element>> entry : elementsByType.entrySet()) {
            if (entry.getKey().isInstance(element)) {
                List<Element> sorted = entry.getValue();
                sorted.add(insertionPoint(sorted, element), element);
            }
        }
    }

    @Override
    public synchronized void remove(Element element) {
        // Compares by identity, not equals, so only this exact object leaves the master list and
        // every cached list. An element that is not stored is ignored.
        elements.removeIf(e -> e == element);
        elementsByType.values().forEach(sorted -> sorted.removeIf(e -> e == element));
    }

    @Override
    public synchronized <T extends Element> List<T> findAll(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Element e : ofType(type)) {
            if (isVisible(e)) {
                result.add(type.cast(e));
            }
        }
        return result;
    }

    @Override
    public <T extends Element> List<T> findCovered(Class<T> type, Element cover) {
        return findCovered(type, cover.getBegin(), cover.getEnd(), cover);
    }

    @Override
    public <T extends Element> List<T> findCovered(Class<T> type, int begin, int end) {
        return findCovered(type, begin, end, null);
    }

    private synchronized <T extends Element> List<T> findCovered(Class<T> type, int begin, int end, Element excluded) {
        List<Element> sorted = ofType(type);
        List<T> result = new ArrayList<>();
        // Starts at the first element whose begin reaches begin and stops once begins pass end;
        // the end check then keeps only spans inside the range. For begin 5 and end 10, the span
        // [6,12) is scanned but skipped, and [11,13) stops the loop.
        for (int i = firstBeginningAtOrAfter(sorted, begin); i < sorted.size() && sorted.get(i).getBegin() <= end; i++) {
            Element e = sorted.get(i);
            // The identity check keeps the cover itself out when it has the queried type. Another
            // element with the same span is still returned.
            if (e.getEnd() <= end && e != excluded && isVisible(e)) {
                result.add(type.cast(e));
            }
        }
        return result;
    }

    @Override
    public <T extends Element> List<T> findCovering(Class<T> type, Element inner) {
        return findCovering(type, inner.getBegin(), inner.getEnd(), inner);
    }

    @Override
    public <T extends Element> List<T> findCovering(Class<T> type, int begin, int end) {
        return findCovering(type, begin, end, null);
    }

    private synchronized <T extends Element> List<T> findCovering(Class<T> type, int begin, int end, Element excluded) {
        List<T> result = new ArrayList<>();
        for (Element e : ofType(type)) {
            // Since the list is sorted by begin, no later element can start early enough to cover
            // the target once a begin passes it.
            if (e.getBegin() > begin) {
                break;
            }
            if (e.getEnd() >= end && e != excluded && isVisible(e)) {
                result.add(type.cast(e));
            }
        }
        return result;
    }

    @Override
    public synchronized <V extends Element, K extends Element> Map<K, Collection<V>> findAllCovered(Class<K> covering, Class<V> covered) {
        Map<K, Collection<V>> result = new LinkedHashMap<>();
        // The nested calls to findAll and findCovered re-enter the same reentrant monitor, so the
        // whole map is built under one lock and no write interleaves with it.
        for (K key : findAll(covering)) {
            result.put(key, findCovered(covered, key));
        }
        return result;
    }

    @Override
    public synchronized <V extends Element, K extends Element> Map<K, Collection<V>> findAllCovering(Class<K> covered, Class<V> covering) {
        Map<K, Collection<V>> result = new LinkedHashMap<>();
        for (K key : findAll(covered)) {
            result.put(key, findCovering(covering, key));
        }
        return result;
    }

    @Override
    public synchronized <T extends Element> List<T> findPrevious(Class<T> type, Element anchor, int count) {
        List<T> preceding = new ArrayList<>();
        // Collects every visible element that ends at or before the anchor's begin, in document
        // order. The last count of them are then kept. With count 2 and matches [0,2), [3,5) and
        // [6,8), the result is [3,5) and [6,8). A negative count yields an empty list.
        for (Element e : ofType(type)) {
            if (e.getBegin() > anchor.getBegin()) {
                break;
            }
            if (e.getEnd() <= anchor.getBegin() && e != anchor && isVisible(e)) {
                preceding.add(type.cast(e));
            }
        }
        int from = Math.max(0, preceding.size() - Math.max(count, 0));
        // The sublist is copied so the caller gets an independent list rather than a view over
        // preceding.
        return new ArrayList<>(preceding.subList(from, preceding.size()));
    }

    @Override
    public synchronized <T extends Element> List<T> findNext(Class<T> type, Element anchor, int count) {
        List<Element> sorted = ofType(type);
        List<T> result = new ArrayList<>();
        // Starts at the first element that begins at or after the anchor's end, so overlapping
        // elements are never returned, and stops after count hits. A count of zero or less returns
        // an empty list.
        for (int i = firstBeginningAtOrAfter(sorted, anchor.getEnd()); i < sorted.size() && result.size() < count; i++) {
            Element e = sorted.get(i);
            if (e != anchor && isVisible(e)) {
                result.add(type.cast(e));
            }
        }
        return result;
    }

    private boolean isVisible(Element element) {
        // Only gold fields and gold labels are ever hidden. Every other element passes whatever
        // the mode.
        return mode.isShowGoldElements() || !(element instanceof GoldField || element instanceof GoldLabel);
    }

    /**
     * @return the stored elements of the type in document order (a cached list, not to be modified)
     */
    private List<Element> ofType(Class<?> type) {
        // All callers hold the document lock. The returned list is the cached list itself, which
        // add and remove change in place.
        List<Element> sorted = elementsByType.get(type);
        if (sorted == null) {
            sorted = new ArrayList<>();
            for (Element e : elements) {
                if (type.isInstance(e)) {
                    sorted.add(e);
                }
            }
            // a stable sort: ties keep insertion order
            sorted.sort(DOCUMENT_ORDER);
            elementsByType.put(type, sorted);
        }
        return sorted;
    }

    /**
     * @return the index after every element that sorts before or equal to the given one
     */
    private static int insertionPoint(List<Element> sorted, Element element) {
        // Upper-bound binary search on the full order. Take the spans [2,4), [5,7), [5,7) and
        // [9,10), and a new [5,7) that compares equal to the two middle ones: the search returns
        // 3, just after them.
        int low = 0;
        int high = sorted.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (DOCUMENT_ORDER.compare(sorted.get(mid), element) <= 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    /**
     * Lower-bound binary search on begin alone, which is valid because begin is the primary sort
     * key. For begins 2, 5, 5 and 9, begin 5 gives 1 and begin 10 gives 4, the list size, so the
     * callers' loops do not run.
     */
    private static int firstBeginningAtOrAfter(List<Element> sorted, int begin) {
        int low = 0;
        int high = sorted.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (sorted.get(mid).getBegin() < begin) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }
}
