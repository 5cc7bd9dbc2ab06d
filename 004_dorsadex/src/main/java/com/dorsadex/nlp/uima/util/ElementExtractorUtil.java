/*
 * Finds the elements of a requested type that relate to a given element in a Document. It tries
 * containment in one direction and falls back to the other when the first finds nothing. The two
 * findAll methods return at once when the given element is already of the requested type.
 */
package com.dorsadex.nlp.uima.util;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.NotNull;

public class ElementExtractorUtil {
    private ElementExtractorUtil() {}

    public static <F extends Element, S extends Element> List<F> findAllFocusElements(@NotNull Document document,
                                                                                      @NotNull Class<F> classType,
                                                                                      @NotNull S sentence) {
        // The unchecked cast rests on the isAssignableFrom check; an element of a matching type is
        // returned as the sole result without querying the document.
        if (classType.isAssignableFrom(sentence.getClass())) {
            return Collections.singletonList((F) sentence);
        }

        return findFocusElementsCoveredOrCoveringByElement(document, classType, sentence);
    }

    public static <F extends Element, S extends Element> List<F> findAllFocusElementsCoveringOrCovered(
            @NotNull Document document,
            @NotNull Class<F> classType,
            @NotNull S sentence) {
        if (classType.isAssignableFrom(sentence.getClass())) {
            return Collections.singletonList((F) sentence);
        }

        return findFocusElementsCoveringOrCoveredByElement(document, classType, sentence);
    }

    public static <F extends Element, S extends Element> List<F> findFocusElementsCoveredOrCoveringByElement(
            @NotNull Document document,
            @NotNull Class<F> classType,
            @NotNull S sentence) {

        // Covered elements win, and covering ones are looked up only when none are covered, so the
        // result never mixes both.
        List<F> focusElements = document.findCovered(classType, sentence);

        return !focusElements.isEmpty() ? focusElements : document.findCovering(classType, sentence);
    }

    public static <F extends Element, S extends Element> List<F> findFocusElementsCoveringOrCoveredByElement(
            @NotNull Document document,
            @NotNull Class<F> classType,
            @NotNull S sentence) {

        // Reverses the priority of the method above: covering elements come first, and covered
        // ones serve only as the fallback.
        List<F> focusElements = document.findCovering(classType, sentence);

        return !focusElements.isEmpty() ? focusElements : document.findCovered(classType, sentence);
    }
}
