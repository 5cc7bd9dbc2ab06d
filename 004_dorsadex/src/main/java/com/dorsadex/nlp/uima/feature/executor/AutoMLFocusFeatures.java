/*
 * Collects the features found for one focus element, kept separately per extractor. Each add call
 * stores one extractor's cleaned and sorted features. getAllFeatures merges them into one sorted
 * list, and getExtractorFeatures exposes the per-extractor map.
 */
package com.dorsadex.nlp.uima.feature.executor;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stores features organized by feature extractor
 */
public class AutoMLFocusFeatures {

    private Element focusElement;
    /**
     * Keyed by identity, so extractor instances that are equal but distinct get separate entries,
     * while a second add for the same instance replaces the first.
     */
    private Map<FeatureExtractor<?>, Collection<Feature>> featureMap = new IdentityHashMap<>();

    public AutoMLFocusFeatures(Element focusElement) {
        this.focusElement = focusElement;
    }

    public void add(FeatureExtractor<?> extractor, Collection<Feature> features) {
        // Null entries are dropped and the rest are sorted by Feature's natural order. The
        // LinkedHashSet removes equal duplicates while keeping that sorted order.
        Set<Feature> effectiveFeatures = features.stream()
                .filter(Objects::nonNull)
                .sorted()
                .collect(Collectors.toCollection(LinkedHashSet::new));
        featureMap.put(extractor, effectiveFeatures);
    }

    public <T extends Element> T getFocusElement() {
        return (T) focusElement;
    }

    /**
     * Duplicates that come from different extractors are all kept in the merged list.
     */
    public List<Feature> getAllFeatures() {
        return featureMap.values().stream()
                .flatMap(Collection::stream)
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * Returns the internal map itself, so changes made through it alter this object.
     */
    public Map<FeatureExtractor<?>, Collection<Feature>> getExtractorFeatures() {
        return featureMap;
    }

}
