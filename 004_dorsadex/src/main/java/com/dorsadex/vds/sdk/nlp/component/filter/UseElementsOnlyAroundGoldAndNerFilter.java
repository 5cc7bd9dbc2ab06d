/*
 * Training filter that keeps only candidates near anchors. Anchors are the gold focus elements
 * plus focus elements inside named entities whose type is in nerCandidates. Positions are indices
 * in the covered-element list, not character offsets. The result keeps that list's order and holds
 * no duplicates.
 */
package com.dorsadex.vds.sdk.nlp.component.filter;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Keeps the focus elements within a window of positions around a gold focus element or a focus element inside
 * a named entity of a candidate type.
 */
public class UseElementsOnlyAroundGoldAndNerFilter<S extends Element, F extends Element> extends BaseGoldElementFilter<S, F> {

    /**
     * Number of neighbours kept on each side of an anchor. 0 keeps only the anchors, and a
     * negative value makes every window empty, so nothing is kept.
     */
    private final int windowSize;
    private final Set<String> nerCandidates;

    public UseElementsOnlyAroundGoldAndNerFilter(Class<F> focusElementClass, Class<? extends Element> scoredElementClass,
                                                 int windowSize, Set<String> nerCandidates) {
        super(focusElementClass, scoredElementClass);
        this.windowSize = windowSize;
        // A null set means no entity type qualifies, so only gold anchors remain.
        this.nerCandidates = nerCandidates == null ? Collections.emptySet() : nerCandidates;
    }

    @Override
    public Collection<F> filter(Document document, S searchElement) {
        List<F> focusElements = focusElements(document, searchElement);
        // goldFocusElements builds a new set on each call, so adding entity anchors to it changes
        // no other state.
        Set<F> anchors = goldFocusElements(document, searchElement);
        for (NamedEntity entity : document.findCovered(NamedEntity.class, searchElement)) {
            if (nerCandidates.contains(entity.getType())) {
                anchors.addAll(document.findCovered(focusElementClass, entity));
            }
        }
        // Overlapping windows add the same element only once, because this is an identity set.
        Set<F> kept = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < focusElements.size(); i++) {
            if (anchors.contains(focusElements.get(i))) {
                // Each window is clamped at both ends: with 10 elements, windowSize 2 and an
                // anchor at index 1, indices 0 to 3 are kept; with the anchor at index 9, indices
                // 7 to 9.
                int to = Math.min(focusElements.size() - 1, i + windowSize);
                for (int j = Math.max(0, i - windowSize); j <= to; j++) {
                    kept.add(focusElements.get(j));
                }
            }
        }
        // This pass rebuilds the kept elements in original list order, since the set has no order.
        List<F> result = new ArrayList<>();
        for (F focus : focusElements) {
            if (kept.contains(focus)) {
                result.add(focus);
            }
        }
        return result;
    }
}
