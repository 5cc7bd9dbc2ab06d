/*
 * For each covering element of the search class inside the document's first Content, runs the
 * sub-extractor on every focus element it covers and turns each resulting sub-feature into a
 * feature tagged with that focus element's zero-based position within its covering element. All of
 * this work happens in onDocumentStart, and the results go into one shared list. extract returns
 * that list unchanged for whatever Content it is given, and onDocumentComplete empties it. onInit
 * must run before anything else because it creates the list.
 */
package com.dorsadex.nlp.uima.fe.document;

import com.dorsadex.vds.nlp.fe.CompositeFeatureExtractor;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Use this composite feature extractor to extract an index of the given element inside the covered elements
 */
@FeatureName(DocumentPositionInCoveringFE.FEATURE_NAME)
public class DocumentPositionInCoveringFE <F extends Element, S extends Element> implements CompositeFeatureExtractor<Content, F> {
    public static final String FEATURE_NAME = "DocPosIn";

    private final Class<F> focusClass;
    private final Class<S> searchClass;
    private final FeatureExtractor<F> subExtractor;

    /**
     * Accumulates every positional feature for the current document; it is created in onInit and
     * cleared after each document.
     */
    private transient List<Feature> features;

    public DocumentPositionInCoveringFE(Class<F> focusClass, Class<S> searchClass,
                                        FeatureExtractor<F > subExtractor) {
        this.focusClass = focusClass;
        this.searchClass = searchClass;
        this.subExtractor = subExtractor;
    }

    @OnInit
    public void onInit(CacheBuilder cacheBuilder){
        this.features = new ArrayList<>();
        // Registers the same two covered relations that onDocumentStart queries: search elements
        // inside Content, then focus elements inside search elements.
        cacheBuilder.covered(searchClass, Content.class);
        cacheBuilder.covered(focusClass, searchClass);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document) {
        // Requires at least one Content element, since next() on an empty iterator throws
        // NoSuchElementException; only the first Content is searched.
        Content content = document.findAll(Content.class).iterator().next();
        document.findCovered(searchClass, content).forEach(coveringElement -> {
            List<F> coveredElements = document.findCovered(focusClass, coveringElement);
            // The position restarts at 0 for each covering element, so the first focus element of
            // every covering element gets index 0.
            int idx = 0;
            for (F coveredElement : coveredElements) {
                Collection<Feature> subFeatures = subExtractor.extract(document, coveredElement);
                for (Feature subFeature : subFeatures) {
                    String featureString = buildFeatureName(subFeature.getName(), idx);
                    // Every sub-feature of the same focus element gets the same index, and each
                    // positional feature is given the value 1 whatever the sub-feature carried.
                    features.add(new Feature(featureString, 1));
                }
                idx++;
            }
        });
    }

    @Override
    public Collection<Feature> extract(Document document, Content content) {
        // Returns the field itself rather than a copy, so a caller that keeps the collection sees
        // it emptied by onDocumentComplete.
        return features;
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        this.features.clear();
    }

    @Override
    public Collection<FeatureExtractor<F>> getChildrenFeatureExtractors() {
        return Collections.singletonList(subExtractor);
    }

    private String buildFeatureName(String subFeatureName, int idx) {
        // For focus class A, search class B, sub-extractor class C and sub-feature "f" at index 2,
        // this yields "DocPosIn_A_B_C_f=2".
        String baseFeatureName = String.join("_", FEATURE_NAME, focusClass.getSimpleName(), searchClass.getSimpleName(), subExtractor.getClass().getSimpleName(), subFeatureName);
        return baseFeatureName + "=" + idx;
    }
}
