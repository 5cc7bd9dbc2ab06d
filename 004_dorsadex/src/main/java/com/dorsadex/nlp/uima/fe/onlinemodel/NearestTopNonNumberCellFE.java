/*
 * Tags each focus element inside a table cell with the text of the nearest cell above it, in the
 * same column of the same table, that contains no digits. Numeric values thus get the header-like
 * text they sit under. onDocumentStart scans every column of every table once per document and
 * fills a map, extract only reads it and onDocumentComplete clears it. Elements with no such cell
 * above them get the padding name built from _EMPTY_. Elements outside tables get an empty
 * collection.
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
import com.dorsadex.vds.sdk.api.nlp.model.Table;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@DependsOn({Token.class, Row.class, Cell.class})
@FeatureName(NearestTopNonNumberCellFE.FEATURE_NAME)
public class NearestTopNonNumberCellFE<T extends Element> implements FeatureExtractor<T> {

  public static final String FEATURE_NAME = "FirstTopNonNumberCell";
  public static final String PAD = "_EMPTY_";

  // This map is transient and stays null until onInit runs, so extract must not be called before
  // initialisation.
  private transient Map<T, List<Feature>> focusElementsFeatures;
  private static final String NOT_NUMERIC_PATTERN = "^[^0-9]+$";
  private final transient Pattern nonNumericPattern = Pattern.compile(NOT_NUMERIC_PATTERN);

  @OnInit
  public void onInit(CacheBuilder builder, Class<T> focusElementType) {
    this.focusElementsFeatures = new HashMap<>();

    builder.covered(focusElementType, Cell.class);
    builder.covered(Cell.class, Table.class);
  }

  @OnDocumentStart
  public void onDocumentStart(Document document, Class<T> focusElementType) {
    final Collection<Table> tables = document.findAll(Table.class);
    tables.forEach(
        table -> {
          // Columns are grouped across the whole table by column index. Each column is then
          // scanned on its own, so the order in which the grouped map returns its columns does not
          // change any result.
          final Map<Integer, List<Cell>> cellsByColumn = document.findCovered(Cell.class, table)
              .stream().collect(Collectors.groupingBy(Cell::getColumnIndex));
          cellsByColumn.values().forEach(
              cells -> {
                // The label is reset for each column, so the first cell in a column always gets
                // FirstTopNonNumberCell__EMPTY_.
                String previousValue = PAD;
                for (Cell cell : cells) {
                  // The name is built before this cell's own text is considered, so a cell never
                  // labels itself. For example, in the column Qty | 2 | 5, the Qty cell gets
                  // FirstTopNonNumberCell__EMPTY_, and the 2 and 5 cells both get the name built
                  // from Qty.
                  final String featureName = String.format("%s_%s", FEATURE_NAME, previousValue);
                  document.findCovered(focusElementType, cell)
                      .forEach(
                          element -> focusElementsFeatures.put(
                              element, Collections.singletonList(new Feature(featureName, 1.))));
                  // remember the latest non-numeric cell for the cells below it
                  final String text = cell.getText().trim().toLowerCase();
                  // A blank cell or a cell with any digit leaves the label unchanged, so a value
                  // under a blank cell still gets the nearest text found higher in the column.
                  if (nonNumericPattern.matcher(text).matches()) {
                    previousValue = TextUtils.getCleanedText(cell.getText());
                  }
                }
              });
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
