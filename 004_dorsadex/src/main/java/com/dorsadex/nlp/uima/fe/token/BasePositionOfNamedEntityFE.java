package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * <code>BasePositionOfNamedEntityFE</code> is a base class for
 * finding if (and where) an {@link Element} lies within a {@link NamedEntity}.
 */
public abstract class BasePositionOfNamedEntityFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME_DELIMITER = "_";
    public static final String FEATURE_VALUE_DELIMITER = "=";

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<T> elementType) {
        // Registers lookups in both directions between the focus type and NamedEntity, since
        // extract looks up covering entities and then elements covered by each.
        cacheBuilder.bidirectional(elementType, NamedEntity.class);
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        List<Feature> features = new ArrayList<>();

        // An element inside several named entities gets up to one feature per entity.
        document.findCovering(NamedEntity.class, element)
                .forEach(ne -> {
                    // Covered elements are looked up by the element's runtime class, so index and
                    // size count only elements of that same class.
                    List<? extends Element> neElements = document.findCovered(element.getClass(), ne);
                    // indexOf relies on equals, and the subclass receives -1 when the element is
                    // not found in the list.
                    int index = neElements.indexOf(element);

                    Optional<Feature> feature = findFeatureByPosition(index, neElements.size(), ne.getType());
                    feature.ifPresent(features::add);
                });

        return features;
    }

    /**
     * This method is called for each element that is covered with a NamedEntity.
     *
     * @param index Index of this element within the NamedEntity.
     * @param size  Total number of elements that are within the NamedEntity.
     * @param type  Type of the NamedEntity.
     * @return Feature corresponding to the provided position.
     */
    protected abstract Optional<Feature> findFeatureByPosition(int index, int size, String type);
}
