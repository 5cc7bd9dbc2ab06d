/*
 * Counts the search-class elements covered by each input element and reports the count as one
 * feature, for example "TotalNumberOfCoveredAnnotationsInDocument=412". Unlike the other
 * extractors, it keeps no per-document state and computes everything inside extract.
 */
package com.dorsadex.nlp.uima.fe.document;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Example:
 *
 * TotalNumberOfCoveredAnnotationsInDocument=412
 *
 */
@FeatureName(TotalNumberOfCoveredElementsFE.FEATURE_NAME)
public class TotalNumberOfCoveredElementsFE <S extends Element, F extends Element> implements FeatureExtractor<F> {
    public static final String FEATURE_NAME = "TotalNumberOfCoveredAnnotationsInDocument";

    private final Class<S> searchClass;

    public TotalNumberOfCoveredElementsFE(Class<S> searchClass) {
        this.searchClass = searchClass;
    }

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<F> targetClass) {
        // Registers the same search-within-target relation that extract queries with findCovered.
        cacheBuilder.covered(searchClass, targetClass);
    }

    @Override
    public Collection<Feature> extract(Document document, F inputElement) {
        List<S> covered = document.findCovered(searchClass, inputElement);
        // An element that covers no search-class elements yields an empty list rather than a
        // feature ending in "=0".
        if (!covered.isEmpty()) {
            return Collections.singletonList(new Feature(FEATURE_NAME + "=" + covered.size(), 1));
        }
        return Collections.emptyList();
    }
}
