/*
 * Tags each focus element that lies inside a table cell with the text of the first cell in that
 * cell's column, so that a value can be told apart by the column it sits in. The work is done once
 * per document. onDocumentStart walks every table, groups the table's cells by column index and
 * fills a map from each element to a one-feature list. extract only looks the element up, and
 * onDocumentComplete empties the map before the next document. Elements outside every table get an
 * empty collection.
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
import java.util.stream.Collectors;

@DependsOn({Token.class, Row.class, Cell.class})
@FeatureName(ColumnHeaderFE.FEATURE_NAME)
public class ColumnHeaderFE<T extends Element> implements FeatureExtractor<T> {

  public static final String FEATURE_NAME = "ColHead";
  public static final String PAD = "HEADER_ITSELF";

  // This map is filled in onDocumentStart and cleared in onDocumentComplete. It is null until
  // onInit runs, and because it is transient it is not serialized with the extractor.
  private transient Map<T, List<Feature>> focusElementsFeatures;

  @OnInit
  public void onInit(CacheBuilder builder, Class<T> focusElementType) {
    builder.covered(focusElementType, Cell.class);
    builder.covered(Cell.class, Table.class);

    this.focusElementsFeatures = new HashMap<>();
  }

  @OnDocumentStart
  public void onDocumentStart(Document document, Class<T> focusElementType) {
    final Collection<Table> tables = document.findAll(Table.class);
    tables.forEach(
        table -> {
          final Map<Integer, List<Cell>> cellsByColumn = document.findCovered(Cell.class, table)
              .stream().collect(Collectors.groupingBy(Cell::getColumnIndex));
          cellsByColumn.values().forEach(
              cells -> {
                // Cells keep the order that findCovered returned, and the first cell is treated as
                // the header. Elements in that first cell get ColHead_HEADER_ITSELF. Elements in
                // every later cell get ColHead_ followed by the cleaned first-cell text, so under
                // a header "Unit Price" each value gets ColHead_ plus
                // TextUtils.getCleanedText("Unit Price").
                for (int i = 0; i < cells.size(); ++i) {
                  final String columnName =
                      i == 0 ? PAD : TextUtils.getCleanedText(cells.get(0).getText());
                  final String featureName = String.format("%s_%s", FEATURE_NAME, columnName);
                  // put overwrites any earlier entry, so an element covered by two cells keeps the
                  // feature from the cell processed last.
                  document.findCovered(focusElementType, cells.get(i))
                      .forEach(element -> focusElementsFeatures
                          .put(element, Collections.singletonList(new Feature(featureName, 1.))));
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
