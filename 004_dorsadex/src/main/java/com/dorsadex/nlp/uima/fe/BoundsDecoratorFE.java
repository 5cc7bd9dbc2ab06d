/*
 * Gives each focus element the features of inner elements that lie within outer elements covered
 * by that focus. onInit registers the two covered lookups. onDocumentStart builds a focus-to-inner
 * map from them, and extract runs every sub-extractor on each mapped inner element.
 * onDocumentComplete clears the map, so these calls have to run in that order for each document.
 */
package com.dorsadex.nlp.uima.fe;

import com.dorsadex.nlp.uima.fe.context.ContextFeatureExtractor;
import com.dorsadex.vds.nlp.fe.CompositeFeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FeatureName(BoundsDecoratorFE.FEATURE_NAME)
public class BoundsDecoratorFE<F extends Element, O extends Element, I extends Element>
        implements CompositeFeatureExtractor<F, I> {

    public static final String FEATURE_NAME = "BND";
    private final Class<O> outerClass;
    private final Class<I> innerClass;
    /**
     * Run in array order on every inner element; an empty varargs array is allowed and makes
     * extract return no features.
     */
    private final ContextFeatureExtractor<I, I>[] subExtractors;

    @SuppressWarnings("squid:S1948")
    private transient Map<F, Collection<I>> focusToInnerCoveredByOuterElements = new HashMap<>();

    @SafeVarargs
    public BoundsDecoratorFE(Class<O> outerClass, Class<I> innerClass, ContextFeatureExtractor<I, I>... subExtractors) {
        this.outerClass = outerClass;
        this.innerClass = innerClass;
        this.subExtractors = subExtractors;
    }

    /**
     * Registers the covered lookups that onDocumentStart uses: outer elements within each focus,
     * and inner elements within each outer. Starts the transient map, which a deserialized
     * extractor lacks.
     */
    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<F> focusClass) {
        cacheBuilder.covered(outerClass, focusClass);
        cacheBuilder.covered(innerClass, outerClass);
        focusToInnerCoveredByOuterElements = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<F> focusClass) {
        final Map<F, Collection<O>> focusToOuterElements = document.findAllCovered(focusClass, outerClass);
        final Map<O, Collection<I>> outerToInnerElements = document.findAllCovered(outerClass, innerClass);
        // If either lookup is empty, no focus can reach an inner element, so the method returns
        // and leaves the map unchanged.
        if (focusToOuterElements.isEmpty() || outerToInnerElements.isEmpty()) {
            return;
        }
        // A fresh map replaces the previous one instead of clearing it.
        focusToInnerCoveredByOuterElements = new HashMap<>();
        for (Map.Entry<F, Collection<O>> entry : focusToOuterElements.entrySet()) {
            List<I> innerElements = new ArrayList<>();
            // Inner lists of the focus's outer elements are concatenated; e.g. focus F1 covering
            // O1 (inner I1) and O2 (inners I2, I3) maps to [I1, I2, I3].
            for (O outerElement : entry.getValue()) {
                innerElements.addAll(outerToInnerElements.get(outerElement));
            }
            // A focus with no inner elements gets no key, which extract turns into an empty
            // result.
            if (!innerElements.isEmpty()) {
                focusToInnerCoveredByOuterElements.put(entry.getKey(), innerElements);
            }
        }
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {
        final Collection<I> innerElements = focusToInnerCoveredByOuterElements.get(element);
        if (innerElements == null) {
            return Collections.emptyList();
        }
        final List<Feature> features = new ArrayList<>();
        for (I innerElement : innerElements) {
            // Features are grouped by inner element, then by sub-extractor; with the F1 example
            // and two sub-extractors this makes six extract calls.
            for (ContextFeatureExtractor<I, I> subExtractor : subExtractors) {
                features.addAll(subExtractor.extract(document, innerElement));
            }
        }
        return features;
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        focusToInnerCoveredByOuterElements.clear();
    }

    public Collection<FeatureExtractor<I>> getChildrenFeatureExtractors() {
        // A fixed-size list view over the sub-extractor array.
        return Arrays.asList(subExtractors);
    }
}
