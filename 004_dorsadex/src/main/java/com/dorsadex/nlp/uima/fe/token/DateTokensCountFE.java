/*
 * Gives each element of the focus type a feature whose name carries how many dates it holds. The
 * count comes either from a utility over the element's text or from covered named entities of a
 * chosen type. onDocumentStart computes the counts for the whole document and keeps them in a map
 * that extract reads and onDocumentComplete empties.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@FeatureName(DateTokensCountFE.FEATURE_NAME)
@DependsOn(NamedEntity.class)
public class DateTokensCountFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "DateTokensCount";
    private transient Map<T, Feature> focusElementToFeature;
    /**
     * Null when built with the no-arg constructor, which switches counting to the text utility.
     */
    private String dateNerType;

    public DateTokensCountFE(String dateNerType) {
        this();
        this.dateNerType = dateNerType;
    }

    public DateTokensCountFE() {
    }

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, final Class<T> elementType) {
        this.focusElementToFeature = new HashMap<>();
        // Registers covered lookups of named entities inside the focus type, which the
        // type-filtered count in onDocumentStart relies on.
        cacheBuilder.covered(NamedEntity.class, elementType);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> elementType) {
        document.findAll(elementType)
                .forEach(element -> {
                    // With a type set, only covered entities whose type equals it exactly are
                    // counted, and the long count is cast to int.
                    int dateTokensCount = dateNerType == null ?
                            Utilities.getDateCountInString(element.getText()) :
                            (int) document.findCovered(NamedEntity.class, element).stream()
                                    .filter(ne -> ne.getType().equals(dateNerType))
                                    .count();
                    // Elements with no dates get no map entry, so extract returns an empty list
                    // for them.
                    if (dateTokensCount > 0) {
                        // The count goes into the name and the value stays 1, so three dates give
                        // "DateTokensCount_3" with value 1.
                        String featureName = FEATURE_NAME + "_" + dateTokensCount;
                        Feature feature = new Feature(featureName, 1d);
                        this.focusElementToFeature.put(element, feature);
                    }
                });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        if (this.focusElementToFeature.containsKey(element)) {
            return Collections.singletonList(this.focusElementToFeature.get(element));
        }
        return Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        focusElementToFeature.clear();
    }
}
