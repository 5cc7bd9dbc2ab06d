/*
 * For each focus element and each named entity type, finds the distance to the closest entity of
 * that type. The distance is measured in characters and divided by the length of the enclosing
 * page, or of the content when the document has no pages. onDocumentStart works out all distances
 * and stores them in a multimap keyed by element. extract turns the stored pairs into features
 * named "DisToNer_" plus the type, and onDocumentComplete clears the map.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Page;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

@DependsOn({NamedEntity.class, Page.class, Content.class})
@FeatureName(DistanceToNearestNerTypeFE.FEATURE_NAME)
public class DistanceToNearestNerTypeFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "DisToNer";
    // Holds type and normalised distance pairs per element; as a set multimap it keeps an
    // identical pair only once.
    private transient Multimap<T, Pair<String, Double>> featureMap;

    @OnInit
    public void onInit(final CacheBuilder cacheBuilder, final Class<T> elementType) {
        this.featureMap = HashMultimap.create();
    }

    @OnDocumentStart
    public void onDocumentStart(final Document document, final Class<T> elementType) {
        // Each container is handled on its own, so an element is compared only with entities
        // inside the same page or content.
        findPagesOrContents(document).forEach(container -> {
            Map<String, List<NamedEntity>> namedEntitiesByType = document.findCovered(NamedEntity.class, container)
                    .stream()
                    .collect(Collectors.groupingBy(NamedEntity::getType));

            List<T> elements = document.findCovered(elementType, container);
            // Character length of the container, used as the divisor for every distance found in
            // it.
            int length = container.getEnd() - container.getBegin();
            for (Map.Entry<String, List<NamedEntity>> entry : namedEntitiesByType.entrySet()) {
                String type = entry.getKey();
                List<NamedEntity> namedEntities = entry.getValue();

                addDistanceFeatures(elements, type, namedEntities, length);
            }
        });

    }

    @Override
    public Collection<Feature> extract(final Document document, final T element) {
        Collection<Pair<String, Double>> typeDistances = featureMap.get(element);
        if (typeDistances == null) {
            return Collections.emptyList();
        }

        Set<Feature> features = new HashSet<>();
        for (Pair<String, Double> typeDistance : typeDistances) {
            String type = typeDistance.getLeft();
            Double distance = typeDistance.getRight();
            String featureName = toFeatureName(type);
            features.add(new Feature(featureName, distance));
        }

        return features;
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    private int distanceBetween(final Element e1, final Element e2) {
        Element first = e1;
        Element second = e2;

        // Orders the two spans by begin; after at most one swap, first begins no later than
        // second.
        while (first.getBegin() > second.getBegin()) {
            Element swap = second;
            second = first;
            first = swap;
        }

        // Gap from the end of the earlier span to the begin of the later one, clamped at zero for
        // overlap: spans [3,7) and [10,15) give 3, and overlapping spans give 0.
        return Math.max(second.getBegin() - first.getEnd(), 0);
    }

    private void addDistanceFeatures(final List<T> elements, final String type, final List<NamedEntity> namedEntities,
                                     final int length) {
        Iterator<NamedEntity> nerIterator = namedEntities.iterator();
        // Each list from groupingBy holds at least one entity, so this first next() has an element
        // to return.
        NamedEntity currentNer = nerIterator.next();
        // The entity after the current one is kept for the next element too, so none is skipped.
        NamedEntity nextNer = nerIterator.hasNext() ? nerIterator.next() : null;

        for (T element : elements) {
            int distance = distanceBetween(currentNer, element);
            // Moves forward while the following entity is strictly closer and never goes back. It
            // therefore finds the nearest entity when both elements and entities come in ascending
            // begin order.
            while (nextNer != null && distance > distanceBetween(nextNer, element)) {
                distance = distanceBetween(nextNer, element);
                currentNer = nextNer;
                nextNer = nerIterator.hasNext() ? nerIterator.next() : null;
            }

            putFeature(element, type, distance, length);
        }
    }

    private void putFeature(final T element, final String type, final int distance, final int length) {
        // The distance is divided by the container length and floored to four decimals, so 1
        // character in a length of 3 gives 0.3333.
        featureMap.put(element, Pair.of(type, BigDecimal.valueOf((double) (distance) / length)
                .setScale(4, RoundingMode.FLOOR)
                .doubleValue()));

    }

    private static Collection<? extends Element> findPagesOrContents(final Document document) {
        Collection<? extends Element> pages = document.findAll(Page.class);
        // Pages are used when present; otherwise the document's Content elements serve as
        // containers.
        return pages.isEmpty() ? document.findAll(Content.class) : pages;
    }

    private static String toFeatureName(final String type) {
        return FEATURE_NAME + "_" + type;
    }
}
