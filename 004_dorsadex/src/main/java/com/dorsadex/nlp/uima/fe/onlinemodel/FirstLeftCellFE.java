/*
 * Labels every focus element in a table row with the text of that row's first non-blank cell.
 * onDocumentStart computes one feature per element for the whole document, extract reads it back
 * and onDocumentComplete clears the map, so each document needs these calls in that order. The map
 * is transient and stays null until onInit creates it.
 */
package com.dorsadex.nlp.uima.fe.onlinemodel;

import com.dorsadex.nlp.uima.util.TextUtils;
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
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@DependsOn({Token.class, Row.class, Cell.class})
@FeatureName(FirstLeftCellFE.FEATURE_NAME)
public class FirstLeftCellFE<T extends Element> implements FeatureExtractor<T> {

  public static final String FEATURE_NAME = "LeftmostCell";
  private transient Map<T, List<Feature>> focusElementsFeatures;

  @OnInit
  public void onInit(CacheBuilder builder, Class<T> focusElementType) {
    focusElementsFeatures = new HashMap<>();

    builder.covered(Cell.class, Row.class);
    builder.covered(focusElementType, Row.class);
  }

  @OnDocumentStart
  public void onDocumentStart(Document document, Class<T> focusElementType) {
    final Collection<Row> rows = document.findAll(Row.class);
    rows.forEach(
        row -> {
          final Collection<T> elements = document.findCovered(focusElementType, row);
          // Rows without focus elements are skipped before their cells are fetched.
          if (elements.isEmpty()) {
            return;
          }
          final List<Cell> cells = document.findCovered(Cell.class, row);
          // This takes the first cell, in findCovered order, whose trimmed text is non-empty. A
          // row made only of blank cells yields no feature, so its elements get an empty
          // collection from extract.
          final Optional<Cell> leftmostCell = cells.stream()
              .filter(cell -> !cell.getText().trim().isEmpty())
              .findFirst();
          if (leftmostCell.isPresent()) {
            final String leftmostCellName = TextUtils.getCleanedText(leftmostCell.get().getText());
            final String featureName = String.format("%s_%s", FEATURE_NAME, leftmostCellName);
            // Every element in the row gets the same name, including elements inside the leftmost
            // cell itself. In a row Freight | 40.00, for example, both cells' elements get
            // LeftmostCell_ plus the cleaned "Freight". A later row covering the same element
            // overwrites the entry.
            for (T element : elements) {
              focusElementsFeatures
                  .put(element, Collections.singletonList(new Feature(featureName, 1.)));
            }
          }
        }
    );
  }

  @Override
  public Collection<Feature> extract(Document document, T focusElement) {
    return focusElementsFeatures.getOrDefault(focusElement, Collections.emptyList());
  }

  @OnDocumentComplete
  public void onDocumentComplete() {
    focusElementsFeatures.clear();
  }

}
