/*
 * Adapts the inherited previous-block, same-line logic to named entities. It supplies the base
 * feature name PBSLCN, a tag filter that keeps every tag, and, for each line, the list of types of
 * the named entities that line covers. The inherited featureMap is created in onInit, filled by
 * the inherited buildFeatures at each document start, and cleared at document completion. This
 * keeps results from one document out of the next. The @Index declarations ask for covered lookups
 * of lines inside tags and of named entities inside lines, which are the relations these lookups
 * rely on.
 */
package com.dorsadex.nlp.uima.fe.ner;

import com.dorsadex.nlp.uima.fe.cell.blockFEs.PreviousBlockSameLineCoveredElementFE;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Index;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Indexes;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Tag;

import java.util.Collection;
import java.util.HashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Extracts types of named entities covered by lines in the previous block on the same line as given focus element
 * as feature.
 */
@FeatureName(PreviousBlockSameLineCoveredNersFE.FEATURE_NAME)
@DependsOn({Line.class, Tag.class, NamedEntity.class})
@Indexes({
        @Index(covered = Line.class, covering = Tag.class),
        @Index(covered = NamedEntity.class, covering = Line.class)
})
public class PreviousBlockSameLineCoveredNersFE<T extends Element> extends PreviousBlockSameLineCoveredElementFE<T> {

    public static final String FEATURE_NAME = "PBSLCN";

    @OnInit
    public void onInit() {
        featureMap = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> classOfFocusElement) {
        buildFeatures(document, classOfFocusElement);
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    @Override
    protected Predicate<Tag> getTagFilter() {
        // Every tag passes, so no kind of tag is excluded from the block search.
        return tag -> true;
    }

    @Override
    protected String getBaseFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Collection<String> getElementsInLine(Document document, Line line) {
        // Types are mapped one per entity and kept in a list, so duplicates remain: a line with
        // two PERSON entities yields PERSON twice.
        return document.findCovered(NamedEntity.class, line).stream()
                .map(NamedEntity::getType)
                .collect(Collectors.toList());
    }
}
