/*
 * Gives an element the feature CllTpAddr with value 1 when its focus cell lies inside a named
 * entity of type 'address', compared ignoring case. Unlike the extractors that keep per-element
 * maps, the start hook stores only the qualifying cells. Extract resolves the element's focus cell
 * on each call and checks whether the set contains it, and the completion hook clears the set.
 */
package com.dorsadex.nlp.uima.fe.cell.typeFEs;

import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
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

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * <p>This Feature extractor is text independent, it extracts same set of features for each element of particular cell.
 * Adds feature if element belongs to cell, that is covered by an address entity.
 *
 * @param <F> element type
 */
@FeatureName(value = CellTypeAddressFE.FEATURE_NAME)
public class CellTypeAddressFE<F extends Element> implements FeatureExtractor<F>, Serializable {
    private static final long serialVersionUID = -8437805282580649772L;

    public static final String FEATURE_NAME = "CllTpAddr";

    private transient Set<Cell> cache;
    /**
     * Transient, so neither survives serialization; onInit builds both, and the feature list is
     * one immutable list shared by every hit.
     */
    private transient List<Feature> extractedFeatures;

    @OnInit
    public void onInit(CacheBuilder cb, Class<F> elementType) {
        cb.covering(Cell.class, NamedEntity.class);
        cb.covering(elementType, Cell.class);
        cb.covered(Cell.class, elementType);

        cache = new HashSet<>();
        extractedFeatures = Collections.singletonList(new Feature(FEATURE_NAME, 1D));
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<F> cls) {
        // Uses entities covering the cell, so the cell must sit within the address entity; an
        // address found only inside a larger cell does not count.
        Set<Cell> addressCells = document.findAll(Cell.class).stream()
                .filter(cell -> document.findCovering(NamedEntity.class, cell).stream()
                        .anyMatch(ne -> ne.getType().equalsIgnoreCase("address")))
                .collect(Collectors.toSet());
        cache.addAll(addressCells);
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {
        Cell cell = FeatureExtractorsUtils.getFocusCell(document, element);
        // A cell missing from the set, including a null one, gives the empty list.
        if(cache.contains(cell)) {
            return extractedFeatures;
        }
        return Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        // Clearing stops one document's cells from matching in the next.
        cache.clear();
    }
}
