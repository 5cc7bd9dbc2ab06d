/*
 * Gives an element the named_entity_ann feature when it covers at least one named entity. It also
 * adds named_entity_is_last when the first entity it covers is the last entity in the document.
 * onDocumentStart must run before extract, because it records that last entity from a search over
 * the whole text. onInit registers the covered index from the focus class to NamedEntity that the
 * per-element lookup in extract uses.
 */
package com.dorsadex.nlp.uima.fe.ner;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

@FeatureName(NerCoveredByElementFE.NER_FEATURE_NAME)
public class NerCoveredByElementFE<T extends Element> implements FeatureExtractor<T> {

    public static final String NER_FEATURE_NAME = "named_entity_ann";
    public static final String NAMED_ENTITY_IS_LAST = "named_entity_is_last";
    /**
     * Both features are constant objects with value 1.0, shared across all calls instead of being
     * built per element.
     */
    private static final Feature NER_FEATURE = new Feature(NER_FEATURE_NAME, 1.0);
    private static final Feature NER_LAST_FEATURE = new Feature(NAMED_ENTITY_IS_LAST, 1.0);

    private transient NamedEntity lastNamedEntity;

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> focusClass) {
        builder.covered(NamedEntity.class, focusClass);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusClass) {
        // Searching from offset 0 to the text length covers every entity in the document. The last
        // entity in the returned order is taken as the document's last one.
        List<NamedEntity> namedEntities = document.findCovered(NamedEntity.class, 0, document.getText().length());

        if (!namedEntities.isEmpty()) {
            lastNamedEntity = namedEntities.get(namedEntities.size() - 1);
        }
    }

    @Override
    public Collection<Feature> extract(Document doc, T element) {
        List<Feature> features = new ArrayList<>();

        // Only the first covered entity is kept, so an element with several entities still gets
        // each feature at most once.
        Optional<NamedEntity> firstNamedEntity = doc.findCovered(NamedEntity.class, element).stream().findFirst();
        if (firstNamedEntity.isPresent()) {
            features.add(NER_FEATURE);

            // The check compares only the first covered entity. An element covering entities A and
            // then B, where B is the document's last, gets named_entity_ann but not
            // named_entity_is_last.
            if (firstNamedEntity.get().equals(lastNamedEntity)) {
                features.add(NER_LAST_FEATURE);
            }
        }

        return features;
    }
}
