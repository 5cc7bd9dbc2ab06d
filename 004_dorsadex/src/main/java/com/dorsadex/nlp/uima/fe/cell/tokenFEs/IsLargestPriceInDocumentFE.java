/*
 * Marks a focus element whose price named entity has the largest price in the whole document, with
 * feature ILPID and value 1.0. onDocumentStart collects every entity of type price, ignoring case,
 * and stores what the base class's getNersWithMaxPrice returns for them. extract finds the focus
 * element's entity through getFocusNer and checks it against that set.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

@DependsOn(value = {NamedEntity.class})
@FeatureName(IsLargestPriceInDocumentFE.FEATURE_NAME)
public class IsLargestPriceInDocumentFE<T extends Element> extends BaseIsLargestPriceInElementFE<T> {

    public static final String FEATURE_NAME = "ILPID";

    private static Feature FEATURE = new Feature(FEATURE_NAME, 1D);

    private transient Set<NamedEntity> featureElementsSet;
    private transient List<Feature> extractedFeatures;

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<T> focusClass) {
        cacheBuilder.covering(focusClass, NamedEntity.class);
        featureElementsSet = new HashSet<>();
        // The singleton list is built once and returned for every match, rather than being made
        // anew on each call.
        extractedFeatures = Collections.singletonList(FEATURE);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusClass) {
        List<NamedEntity> namedEntities = document.findAll(NamedEntity.class).stream()
                .filter(ner -> "price".equalsIgnoreCase(ner.getType()))
                .collect(Collectors.toList());
        featureElementsSet.addAll(getNersWithMaxPrice(namedEntities));
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        Optional<NamedEntity> focusNer = getFocusNer(document, element);
        // An element with no entity from getFocusNer, or whose entity is not among the stored
        // maxima, gets an empty collection.
        return (focusNer.isPresent() && featureElementsSet.contains(focusNer.get())) ?
                extractedFeatures : Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        // Only the set is reset per document; extractedFeatures stays as built in onInit.
        featureElementsSet.clear();
    }
}
