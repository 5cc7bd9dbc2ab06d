/*
 * For each target element that covers tables, finds the largest number of cells in any single row
 * across all of those tables. When that number is above zero, it stores one feature named
 * "MaxTableColumnsInDocument_N". onDocumentStart fills a map from focus element to feature,
 * extract looks up the element it is given, and onDocumentComplete clears the map. onInit must run
 * first because it creates the map and registers the Table, Row and Cell relations the computation
 * walks.
 */
package com.dorsadex.nlp.uima.fe.document;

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
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates one feature "MaxTableColumnsInDocument_NUM" for each focus element that covers tables.
 * The feature denotes the maximum number of cells in a row over those tables
 */
@FeatureName(MaxTableColumnsInDocumentFE.FEATURE_NAME)
@DependsOn({Table.class, Row.class,Cell.class})
public class MaxTableColumnsInDocumentFE <T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "MaxTableColumnsInDocument";

    // Holds at most one feature per focus element for the current document.
    private transient Map<T, Feature> focusElementToFeatures;

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<T> targetClass){
        cacheBuilder.covered(Table.class, targetClass);
        cacheBuilder.covered(Row.class, Table.class);
        cacheBuilder.covered(Cell.class,Row.class);
        this.focusElementToFeatures = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> targetClass) {
        document.findAllCovered(targetClass, Table.class).forEach((focusElement, tables) -> {
            // Takes the inner maximum over rows of each table, then the outer maximum over tables.
            // With table A having rows of 3 and 5 cells and table B rows of 4, the result is 5. A
            // table with no rows counts as 0.
            int maximumNumberOfColumnsInTheDocument = document.findCovered(Table.class, focusElement).stream()
                    .map(t -> (document.findCovered(Row.class, t))
                            .stream().map(r -> document.findCovered(Cell.class, r).size())
                            .max(Integer::compare).orElse(0))
                    .max(Integer::compare).orElse(0);
            // A result of 0 means no cells were found under any row, so the element gets no
            // feature.
            if(maximumNumberOfColumnsInTheDocument > 0) {
                focusElementToFeatures.put(focusElement, new Feature(FEATURE_NAME + "_" + maximumNumberOfColumnsInTheDocument, 1));
            }
        });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        // The lookup uses the HashMap key's equals and hashCode, so it matches only elements equal
        // to those seen in onDocumentStart.
        if (focusElementToFeatures.containsKey(element)) {
            return Collections.singletonList(focusElementToFeatures.get(element));
        }
        return Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        this.focusElementToFeatures.clear();
    }
}
