/*
 * Precomputes, once per document, which focus elements receive the single feature for this NER
 * type and search class; extract then only looks the element up. init must run first: it registers
 * covered and bidirectional cache indexes between the search, focus and NamedEntity classes and
 * creates the map. onStart goes through every search element, keeps those holding exactly one
 * entity of the type (compared without case), and marks the focus elements around that search
 * element whose only entity of the type is that same entity. onComplete empties the map so marks
 * never carry over to the next document.
 */
package com.dorsadex.nlp.uima.fe.ner;

import com.dorsadex.nlp.uima.util.ElementExtractorUtil;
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
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Marks focus elements that contain the only named entity of the requested type found in a search element.
 * Parameters:
 * nerType - NER type of interest.
 * searchClass - a model element class in which named entities are searched.
 */
@DependsOn(NamedEntity.class)
@FeatureName(IsTheOnlyNerInFocusElementFE.FEATURE_NAME)
public class IsTheOnlyNerInFocusElementFE<S extends Element, F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "IsOnlyNerInF";

    private static final String UNDERSCORE = "_";

    private final String nerType;
    private final Class<S> searchClass;
    /**
     * Keys are marked focus elements; every value is the same one-feature list built in onStart.
     */
    private transient Map<F, List<Feature>> features;

    public IsTheOnlyNerInFocusElementFE(String nerType, Class<S> searchClass) {
        this.nerType = nerType;
        this.searchClass = searchClass;
    }

    @OnInit
    public void init(CacheBuilder builder, Class<F> focusElementClass) {
        builder.covered(searchClass, NamedEntity.class);
        builder.bidirectional(focusElementClass, NamedEntity.class);
        features = new HashMap<>();
    }

    @OnDocumentStart
    public void onStart(Document document, Class<F> focusElementClass) {
        // One immutable list is built per document and shared by every marked focus element,
        // because all marks carry the same name and the value 1.0.
        List<Feature> featureList = Collections.singletonList(new Feature(buildFeatureName(), 1.0));

        Map<S, Collection<NamedEntity>> searchEntityToNerListMap = document.findAllCovered(searchClass, NamedEntity.class);
        searchEntityToNerListMap.forEach((S searchEntity, Collection<NamedEntity> namedEntities) -> {

            // Collecting at most two matches is enough to tell none, exactly one and more than one
            // apart without walking the whole collection.
            List<NamedEntity> entitiesOfType = namedEntities.stream()
                    .filter(namedEntity -> nerType.equalsIgnoreCase(namedEntity.getType()))
                    .limit(2)
                    .collect(Collectors.toList());

            // A search element holding two entities of the type, or none, marks nothing, because
            // the entity would not be the only one.
            if (entitiesOfType.size() != 1) {
                return;
            }

            // find focus elements covering or covered by the search element whose only NER of this type is the one found
            List<F> focusElements = ElementExtractorUtil.findAllFocusElementsCoveringOrCovered(document, focusElementClass, searchEntity);
            focusElements.forEach(focusElement -> {
                // The lookup is widened from focus elements to entities, so it returns the named
                // entities that cover or are covered by this focus element.
                List<NamedEntity> entitiesInFocusElement = ElementExtractorUtil.findFocusElementsCoveringOrCoveredByElement(document, NamedEntity.class, focusElement);

                List<NamedEntity> entitiesWithinFocusElement = entitiesInFocusElement.stream()
                        .filter(namedEntity -> nerType.equalsIgnoreCase(namedEntity.getType()))
                        .limit(2)
                        .collect(Collectors.toList());

                // The focus element must itself hold exactly one entity of the type, and it must
                // be the one found in the search element; if it holds a different single entity of
                // that type, it stays unmarked.
                if (entitiesWithinFocusElement.size() == 1 && entitiesWithinFocusElement.containsAll(entitiesOfType)) {
                    features.put(focusElement, featureList);
                }
            });
        });
    }

    @Override
    public Collection<Feature> extract(Document document, F focusElement) {
        // Focus elements that were never marked get an empty list, so they yield no feature.
        return features.getOrDefault(focusElement, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onComplete() {
        features.clear();
    }

    /**
     * Builds a feature name having the following pattern:
     *
     * IsOnlyNerInF_[nerType]_[search class simple name]
     *
     * @return the feature name
     */
    private String buildFeatureName() {
        // For example, nerType "PERSON" and a search class whose simple name is Paragraph give
        // "IsOnlyNerInF_PERSON_Paragraph".
        return StringUtils.join(FEATURE_NAME, UNDERSCORE, nerType, UNDERSCORE, searchClass.getSimpleName());
    }
}
