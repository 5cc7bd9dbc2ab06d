/*
 * Adapts the inherited previous-cell, same-line logic to named entities. It supplies the base
 * feature name PCSLCN and, for each line, the list of types of the named entities that line
 * covers. onInit creates the inherited featureMap and onDocumentStart fills it with the inherited
 * buildFeatures. extract only reads the map, and onDocumentComplete clears it so each document
 * starts empty. The @Index declarations cover three lookups: lines inside cells, cells inside
 * tables, and named entities inside lines. These are the relations that table cell and line
 * lookups rely on.
 */
package com.dorsadex.nlp.uima.fe.ner;

import com.dorsadex.nlp.uima.fe.cell.cellFEs.PreviousCellSameLineCoveredElementFE;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Index;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Indexes;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.stream.Collectors;

/**
 * Extracts types of named entities covered by lines in the previous cell on the same line as given focus element
 * as feature.
 */
@FeatureName(PreviousCellSameLineCoveredNersFE.FEATURE_NAME)
@DependsOn({Table.class, Cell.class, Line.class, NamedEntity.class})
@Indexes({
        @Index(covered = Line.class, covering = Cell.class),
        @Index(covered = Cell.class, covering = Table.class),
        @Index(covered = NamedEntity.class, covering = Line.class)
})
public class PreviousCellSameLineCoveredNersFE<T extends Element> extends PreviousCellSameLineCoveredElementFE<T> {

    public static final String FEATURE_NAME = "PCSLCN";

    @OnInit
    public void onInit() {
        featureMap = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> classOfFocusElement) {
        buildFeatures(document, classOfFocusElement);
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        // An element for which buildFeatures stored nothing gets an empty collection instead of
        // null, so it simply yields no features.
        return featureMap.getOrDefault(element, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    @Override
    protected String getBaseFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Collection<String> getElementsInLine(Document document, Line line) {
        // The result holds one entry per covered entity, in the order findCovered returns them,
        // and repeated types are not merged. A line with no named entities gives an empty list.
        return document.findCovered(NamedEntity.class, line).stream()
                .map(NamedEntity::getType)
                .collect(Collectors.toList());
    }

}
