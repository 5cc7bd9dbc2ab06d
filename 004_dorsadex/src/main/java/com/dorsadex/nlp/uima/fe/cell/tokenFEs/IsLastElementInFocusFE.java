/*
 * For every search element in a document, ElementExtractorUtil supplies the focus elements paired
 * with it by coverage, and the last one in that list is marked. documentStart fills a map from
 * those focus elements to one shared feature list; extract reads the map with an empty default;
 * documentComplete clears it. init must run first because it creates the map and registers the
 * covered and covering lookups between the two classes.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.nlp.uima.util.ElementExtractorUtil;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Marks the last focus element covered by or covering each search element with the feature
 * {@code IsLastInFocus_<focus class>_<search class>} and value {@code 1.0}.
 */
@FeatureName(IsLastElementInFocusFE.FEATURE_NAME)
public class IsLastElementInFocusFE<SEARCH extends Element, FOCUS extends Element> implements FeatureExtractor<FOCUS> {

    public static final String FEATURE_NAME = "IsLastInFocus";
    private static final String UNDERSCORE = "_";

    /**
     * Fixed at construction; the focus class arrives later, as a parameter of init and
     * documentStart.
     */
    private final Class<SEARCH> searchClass;
    private transient Map<FOCUS, List<Feature>> focusElementFeatures;

    public IsLastElementInFocusFE(Class<SEARCH> searchClass) {
        this.searchClass = searchClass;
    }

    @OnInit
    public void init(CacheBuilder cacheBuilder, Class<FOCUS> focusClass) {
        cacheBuilder.covered(focusClass, searchClass);
        cacheBuilder.covering(searchClass, focusClass);
        focusElementFeatures = new HashMap<>();
    }

    @OnDocumentStart
    public void documentStart(final Document document, Class<FOCUS> focusClass) {
        // Built once per document and shared by every marked element. With focus class Token and
        // search class NamedEntity, the name is IsLastInFocus_Token_NamedEntity.
        final List<Feature> features = Collections.singletonList(
                new Feature(String.join(UNDERSCORE, FEATURE_NAME, focusClass.getSimpleName(), searchClass.getSimpleName()), 1.0)
        );
        document.findAll(searchClass).forEach(searchElement -> {
            List<FOCUS> focusElements = ElementExtractorUtil.findFocusElementsCoveredOrCoveringByElement(document, focusClass, searchElement);
            // A search element with no paired focus elements marks nothing.
            if (!focusElements.isEmpty()) {
                // Takes the last entry in the order the utility returns; if only one focus element
                // is paired, that element is marked.
                FOCUS lastFocusElement = focusElements.get(focusElements.size() - 1);
                // A focus element that is last for several search elements is put again with the
                // same list, so it still yields a single feature.
                focusElementFeatures.put(lastFocusElement, features);
            }
        });
    }

    @Override
    public Collection<Feature> extract(Document document, FOCUS focus) {
        return focusElementFeatures.getOrDefault(focus, Collections.emptyList());
    }

    @OnDocumentComplete
    public void documentComplete() {
        focusElementFeatures.clear();
    }

    /**
     * Produces the same underscore-joined name that documentStart builds inline, such as
     * IsLastInFocus_Token_NamedEntity.
     */
    private String buildFeatureName(Class<FOCUS> focusClass) {
        return String.join(
                UNDERSCORE,
                FEATURE_NAME,
                focusClass.getSimpleName(),
                searchClass.getSimpleName()
        );
    }

}
