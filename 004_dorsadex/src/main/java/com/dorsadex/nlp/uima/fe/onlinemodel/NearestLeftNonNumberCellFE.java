/*
 * Tags each focus element inside a table cell with the text of the nearest cell to its left, in
 * the same row, that contains no digits. Numeric values thus get the text label they follow.
 * onDocumentStart scans every row once per document and fills a map, extract reads that map and
 * onDocumentComplete clears it. An element with no such cell to its left gets the padding name
 * built from _EMPTY_.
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
import java.util.regex.Pattern;

@DependsOn({Token.class, Row.class, Cell.class})
@FeatureName(NearestLeftNonNumberCellFE.FEATURE_NAME)
public class NearestLeftNonNumberCellFE<T extends Element> implements FeatureExtractor<T> {

  public static final String FEATURE_NAME = "FirstLeftNonNumberCell";

  public static final String PAD = "_EMPTY_";
  // This matches only non-empty text with no digit anywhere, so "Total" qualifies but "Item 2"
  // does not. Blank text never matches, so a blank cell never becomes the label.
  private static final String NOT_NUMERIC_PATTERN = "^[^0-9]+$";
  private transient Map<T, List<Feature>> focusElementsFeatures;
  private final transient Pattern nonNumericPattern = Pattern.compile(NOT_NUMERIC_PATTERN);

  @OnInit
  public void onInit(CacheBuilder builder, Class<T> focusElementType) {
    focusElementsFeatures = new HashMap<>();

    builder.covered(focusElementType, Cell.class);
    builder.covered(Cell.class, Row.class);
  }

  @OnDocumentStart
  public void onDocumentStart(Document document, Class<T> focusElementType) {
    final Collection<Row> rows = document.findAll(Row.class);
    rows.forEach(
        row -> {
          // The label is reset for each row, so it never carries over from the row above.
          String previousCellName = PAD;
          final List<Cell> cells = document.findCovered(Cell.class, row);
          for (Cell cell : cells) {
            // The name is built before this cell can update previousCellName, so a cell never
            // labels itself. For example, in the row Total | 12.50 | USD | 3, the Total cell gets
            // FirstLeftNonNumberCell__EMPTY_. The 12.50 and USD cells get the name built from
            // Total, and the 3 cell gets the one built from USD.
            final String featureName = String.format("%s_%s", FEATURE_NAME, previousCellName);
            document.findCovered(focusElementType, cell)
                .forEach(
                    element -> focusElementsFeatures.put(
                        element,
                        Collections.singletonList(
                            new Feature(featureName, 1.)
                        )
                    )
                );
            // remember the latest non-numeric cell for the cells to its right
            final String text = cell.getText().trim().toLowerCase();
            if (nonNumericPattern.matcher(text).matches()) {
              previousCellName = TextUtils.getCleanedText(cell.getText());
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
