/*
 * Gives every focus element of a cell one feature, named after a configured named-entity type,
 * when that cell covers at least one entity whose type equals it, ignoring case. The work is done
 * once per document. The start hook scans all cells and fills a map from element to feature list,
 * extract only reads that map, and the completion hook empties it. Calls must therefore run in
 * order: init, document start, the extracts, then document complete.
 */
package com.dorsadex.nlp.uima.fe.cell.typeFEs;

import com.dorsadex.nlp.uima.util.ElementExtractorUtil;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Adds special features for elements in cell, that contain concrete named entity
 *
 * <br>Example for ner feature {@link #CellContainsNerFE(String)} with type = 'name':
 * <br>    'Jane Doe' -> ['CellNer_name']
 * <br>    'A' -> []
 * <br>    'MD,SPECIALIST' -> []
 *
 */
@DependsOn({Cell.class, NamedEntity.class})
@FeatureName(value = CellContainsNerFE.FEATURE_NAME)
public class CellContainsNerFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "CellNer";

    // Compared case-insensitively with each entity's type; a null value matches no entity, since
    // equalsIgnoreCase returns false for null.
    private final String nerType;
    private transient Map<T, List<Feature>> featuresMap;

    /**
     * @param nerType type name of NamedEntity that will be search
     */
    public CellContainsNerFE(String nerType) {
        this.nerType = nerType;

        featuresMap = new HashMap<>();
    }

    @OnInit
    public void init(CacheBuilder builder, Class<T> elementsType) {
        builder.covered(elementsType, Cell.class);
        builder.covered(NamedEntity.class, Cell.class);
    }

    @OnDocumentStart
    public void onStart(Document document, Class<T> elementsType) {
        // One immutable list, e.g. [CellNer_name = 1] for type 'name', is shared by every marked
        // element, so extract callers cannot alter it.
        List<Feature> features = Collections.singletonList(new Feature(buildFeatureName(), 1));

        document.findAll(Cell.class)
                .forEach(cell -> {
                    List<NamedEntity> matchingEntities;

                    if (((matchingEntities = document.findCovered(NamedEntity.class, cell).stream()
                                               .filter(entity -> entity.getType().equalsIgnoreCase(nerType))
                                               .collect(Collectors.toList()))).isEmpty()) {  // find all ner in current cell
                        // Returning from the lambda only skips this cell, like continue in a loop.
                        return;
                    }

                    List<T> elements = ElementExtractorUtil.findAllFocusElements(document, elementsType, cell); // find all focus elements of the cell

                    // An element reached through several matching cells is simply put again with
                    // the same list, so it still ends up with one feature.
                    elements.forEach(e -> featuresMap.put(e, features));
                });
    }

    @Override
    public Collection<Feature> extract(Document document, T onElement) {
        return featuresMap.getOrDefault(onElement, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onComplete() {
        // Emptying the map keeps this document's marks from reaching elements of the next one.
        featuresMap.clear();
    }

    // Joins the prefix and the type with an underscore, e.g. 'CellNer' and 'name' give
    // 'CellNer_name'; a null type gives 'CellNer_null'.
    private String buildFeatureName() {
        StringBuilder featureName = new StringBuilder(FEATURE_NAME);
        featureName.append("_").append(nerType);

        return featureName.toString();
    }
}
