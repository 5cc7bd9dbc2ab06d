/*
 * Gives features built from one chosen token of each cell: a subclass's selectPositionToken picks
 * a token text from the cell's tokens, and createFeature turns it into the feature.
 * onDocumentStart computes one feature per cell. extract finds the focus element's cell and
 * returns that cell's feature, and onDocumentComplete clears the map.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@DependsOn({Token.class, Cell.class})
public abstract class BaseCellTokenPositionFE<T extends Element> implements FeatureExtractor<T> {

    protected static final String FEATURE_VALUE_DELIMITER = "=";

    // Cells for which selectPositionToken returns nothing have no entry.
    private transient Map<Cell, Feature> featureMap;

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> focusElementType) {
        builder.covered(Token.class, Cell.class);
        builder.covering(focusElementType, Cell.class);
        builder.covered(Cell.class, focusElementType);

        featureMap = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusElementType) {
        document.findAll(Cell.class).forEach(cell -> {
            // The subclass receives the tokens in the order findCovered returns them, so any
            // choice by position depends on that order.
            List<Token> tokens = document.findCovered(Token.class, cell);

            selectPositionToken(tokens).ifPresent(positionToken -> featureMap.put(cell, createFeature(positionToken)));
        });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        Cell cell = FeatureExtractorsUtils.getFocusCell(document, element);
        // An element lying in no cell, or in a cell without an entry, yields an empty list.
        return featureMap.containsKey(cell) ?
                Collections.singletonList(featureMap.get(cell)) : Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    // Both hooks are package-private, so only subclasses in this package can implement them.
    abstract Feature createFeature(String positionToken);

    abstract Optional<String> selectPositionToken(List<Token> tokens);

}
