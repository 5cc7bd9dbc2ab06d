/*
 * Puts annotators in an order where each one comes after the annotators that produce the element
 * types it depends on. sort builds a map from each produced element type to its producers, then
 * walks every annotator depth first through its dependencies. An annotator is appended to the
 * result only after all of its reachable producers have been appended. The result list is a field
 * that both methods share, and it is built once.
 */
package com.dorsadex.nlp.uima.annotator;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.Page;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Table;
import com.dorsadex.vds.sdk.api.nlp.model.Tag;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sorts {@link Annotator}s so that the annotators producing the element types an annotator depends on
 * come before it.
 */
public class AnnotatorSorter<T extends Document> {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * These element types are never logged when no annotator produces them. A dependency on one of
     * them simply adds no ordering constraint.
     */
    private static final Set<Class<? extends Element>> PARSER_ELEMENTS = Sets.newHashSet(Cell.class, Content.class, Line.class, Page.class, Row.class,
            Table.class, Tag.class);

    private LifecycleEventExecutor eventExecutor = LifecycleEventExecutor.getInstance();

    private List<Annotator<T>> annotators;
    private List<Annotator<T>> sortedAnnotators;

    public AnnotatorSorter(List<Annotator<T>> annotators) {
        this.annotators = annotators;
    }

    /**
     * Sorts {@link Annotator}s.
     *
     * @return the sorted list of {@link Annotator}s
     */
    public List<Annotator<T>> sort() {
        // The order is built on the first call and then cached. Later calls return the same list
        // without reading the annotators again.
        if (sortedAnnotators == null) {
            this.sortedAnnotators = new ArrayList<>();

            ListMultimap<Class<? extends Element>, Annotator<T>> producersByElementType = ArrayListMultimap.create();

            // An annotator is listed once under each element type it produces, so one annotator
            // can appear under several keys.
            annotators.forEach(annotator -> eventExecutor.getProducesElementTypes(annotator.getClass()).forEach(elementType -> producersByElementType.put(elementType, annotator)));

            // Each root visit starts with an empty in-progress set. Annotators that are already
            // placed are skipped inside visitAnnotator, so each annotator is appended only once.
            annotators.forEach(annotator -> visitAnnotator(annotator, producersByElementType, new HashSet<>()));
        }

        return sortedAnnotators;
    }

    /**
     * Post-order visit with an in-progress set. For example, if A depends on type X and B produces
     * X, visiting A marks A, visits B, appends B, then appends A, which gives [B, A]. Visiting B
     * later returns early because it is already placed.
     */
    private void visitAnnotator(Annotator<T> annotator, ListMultimap<Class<? extends Element>, Annotator<T>> producersByElementType, Set<Annotator<T>> annotators) {
        if (sortedAnnotators.contains(annotator)) {
            return;
        }

        // The annotator is already on the current path, so the walk has looped back to it. This
        // includes an annotator that produces a type it depends on. That edge is skipped, and the
        // annotator is appended when its own visit finishes.
        if (annotators.contains(annotator)) {
            logger.warn("Annotator {} depends on itself.", annotator.getClass().getName());
            return;
        }

        annotators.add(annotator);

        eventExecutor.getDependsOnElementTypes(annotator.getClass()).forEach(dependencyType -> {
            List<Annotator<T>> dependencyAnnotators = producersByElementType.get(dependencyType);
            if (CollectionUtils.isEmpty(dependencyAnnotators)) {
                if (!PARSER_ELEMENTS.contains(dependencyType)) {
                    logger.info("Cannot find annotators that produces an elements of type {} that is depended for annotator {}.", dependencyType.getSimpleName(), annotator.getClass().getName());
                }
                return;
            }
            dependencyAnnotators.forEach(dependencyAnnotator -> visitAnnotator(dependencyAnnotator, producersByElementType, annotators));
        });

        // The annotator leaves the in-progress set before it is appended. A later visit through
        // another path then sees it as placed rather than as a cycle.
        annotators.remove(annotator);

        sortedAnnotators.add(annotator);
    }

}
