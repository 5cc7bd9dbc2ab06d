/*
 * Marks a focus element whose price named entity holds the largest price on its line, with feature
 * ILPIL and value 1.0. For each Line that covers a price entity, onDocumentStart gathers that
 * line's price entities and adds the result of getNersWithMaxPrice to one set shared by all lines.
 * extract resolves the focus element's entity through getFocusNer and tests membership. onInit
 * must run first to create the set, and onDocumentComplete empties it between documents.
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
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@DependsOn(value = {Table.class, Line.class, NamedEntity.class})
@FeatureName(IsLargestPriceInLineFE.FEATURE_NAME)
public class IsLargestPriceInLineFE<T extends Element> extends BaseIsLargestPriceInElementFE<T> {

    public static final String FEATURE_NAME = "ILPIL";

    private static Feature FEATURE = new Feature(FEATURE_NAME, 1D);

    private transient Set<NamedEntity> featureElementsSet;
    private transient List<Feature> extractedFeatures;

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<T> focusClass) {
        cacheBuilder.covered(NamedEntity.class, Line.class);
        cacheBuilder.covering(focusClass, NamedEntity.class);
        featureElementsSet = new HashSet<>();
        extractedFeatures = Collections.singletonList(FEATURE);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusClass) {
        // Lines without a price entity are skipped, so getNersWithMaxPrice only receives non-empty
        // lists.
        document.findAll(Line.class).stream()
                .filter(lineHasPriceEntity(document))
                .forEach(line -> {
                    List<NamedEntity> namedEntities = document.findCovered(NamedEntity.class, line).stream()
                            .filter(ner -> "price".equalsIgnoreCase(ner.getType()))
                            .collect(Collectors.toList());
                    // Winners from every line collect in one set. An entity that is largest on its
                    // own line is marked even if a larger price appears on another line.
                    featureElementsSet.addAll(getNersWithMaxPrice(namedEntities));
                });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        Optional<NamedEntity> focusNer = getFocusNer(document, element);
        return (focusNer.isPresent() && featureElementsSet.contains(focusNer.get())) ?
                extractedFeatures : Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureElementsSet.clear();
    }

    // Uses the same case-insensitive price type test applied when collecting entities, so a line
    // passes exactly when that collection would be non-empty.
    private static Predicate<Line> lineHasPriceEntity(Document document) {
        return x -> document.findCovered(NamedEntity.class, x).stream()
                .anyMatch(ner -> "price".equalsIgnoreCase(ner.getType()));
    }

}
