/*
 * onInit creates the shared feature map, onDocumentStart precomputes features for the whole
 * document, extract looks them up, and onDocumentComplete empties the map so entries from one
 * document are not returned for the next. Each distinct trimmed token text on a line of the
 * left-hand cell becomes a feature on the matching current line or on the elements it covers.
 */
package com.dorsadex.nlp.uima.fe.cell.cellFEs;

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
import com.dorsadex.vds.sdk.api.nlp.model.Table;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.HashMap;
import java.util.stream.Collectors;

/**
 * Extracts all {@link Token}s covered by the same line of previous in the same row cell in a document table.
 *
 * <p>
 *
 * Note, if a line in the previous cell doesn't have a parallel line in the current cell,
 * the feature won't be generated.
 */
@FeatureName(PreviousCellSameLineCoveredTokensFE.FEATURE_NAME)
@DependsOn({Table.class, Cell.class, Line.class, Token.class})
@Indexes({
    // These covered/covering pairs are the ones the base class and getElementsInLine query: Line
    // in Cell, Cell in Table, Token in Line.
    @Index(covered = Line.class, covering = Cell.class),
    @Index(covered = Cell.class, covering = Table.class),
    @Index(covered = Token.class, covering = Line.class)
})
public class PreviousCellSameLineCoveredTokensFE<T extends Element> extends PreviousCellSameLineCoveredElementFE<T> {
  public static final String FEATURE_NAME = "PCSLCT";

  @OnInit
  public void onInit() {
    featureMap = new HashMap<>();
  }

  @OnDocumentStart
  public void onDocumentStart(Document document, Class<T> featureElementType) {
    buildFeatures(document, featureElementType);
  }

  @Override
  public Collection<Feature> extract(Document document, T element) {
    return super.extract(document, element);
  }

  @OnDocumentComplete
  public void onDocumentComplete() {
    featureMap.clear();
  }

  @Override
  protected Collection<String> getElementsInLine(Document document, Line line) {
    // Collecting into a set drops repeated texts, so "Qty" appearing twice, or as "Qty ", on one
    // line gives a single "PCSLCT_Qty" feature.
    return document.findCovered(Token.class, line).stream().map(token -> token.getText().trim()).collect(Collectors.toSet());
  }

  @Override
  protected String getBaseFeatureName() {
    return FEATURE_NAME;
  }
}
