/*
 * Specializes the previous-block line pairing to tokens. Features are named PBSLCT_ followed by
 * the token text, one for each distinct trimmed token text in the paired line of the preceding
 * block. onInit creates the map that the inherited extract reads, and onDocumentStart fills it
 * through buildFeatures. onDocumentComplete clears it, so onInit must run before the first
 * document.
 */
package com.dorsadex.nlp.uima.fe.cell.blockFEs;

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
import com.dorsadex.vds.sdk.api.nlp.model.Tag;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.HashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

@FeatureName(PreviousBlockSameLineCoveredTokensFE.FEATURE_NAME)
@DependsOn({Tag.class, Line.class, Token.class})
@Indexes({
        // Indexes lines within tags and tokens within lines, matching the covered lookups made
        // here and in buildFeatures.
        @Index(covered = Line.class, covering = Tag.class),
        @Index(covered = Token.class, covering = Line.class)
})
public class PreviousBlockSameLineCoveredTokensFE<T extends Element> extends PreviousBlockSameLineCoveredElementFE<T> {

    public static final String FEATURE_NAME = "PBSLCT";

    @OnInit
    public void onInit() {
        featureMap = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> matchingClass) {
        // matchingClass picks the map keys: the paired line itself when it is a Line type,
        // otherwise the elements of that class covered by the line.
        buildFeatures(document, matchingClass);
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    @Override
    protected Predicate<Tag> getTagFilter() {
        // Only tags with non-blank text can act as the previous neighbour; whitespace-only tags
        // are skipped.
        return tag -> StringUtils.isNotBlank(tag.getText());
    }

    @Override
    protected String getBaseFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Collection<String> getElementsInLine(Document document, Line line) {
        // Collected into a set, so repeated tokens give one feature each and order is unspecified;
        // e.g. " Total" and "Total" both trim to Total and yield PBSLCT_Total once.
        return document.findCovered(Token.class, line).stream()
                .map(token -> token.getText().trim())
                .collect(Collectors.toSet());
    }
}
