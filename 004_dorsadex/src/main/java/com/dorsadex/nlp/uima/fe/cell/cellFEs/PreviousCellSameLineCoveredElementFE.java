/*
 * For each table cell, finds a cell to its left in the same row of a covering table and pairs the
 * lines of the two cells by position. The strings a subclass reads from each left-hand line become
 * features named base_string with weight 1.0. These are stored in featureMap against the current
 * line, or against every element of the requested type that the line covers. buildFeatures fills
 * the map and extract only looks it up, so buildFeatures must run first and a subclass must create
 * featureMap.
 */
package com.dorsadex.nlp.uima.fe.cell.cellFEs;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Extracts all {@link Element}s (tokens, lines, etc) covered by the same line of previous in the same row cell in a document table.
 *
 * <p>
 *
 * Note, if a line in the previous cell doesn't have a parallel line in the current cell,
 * the feature won't be generated.
 */
public abstract class PreviousCellSameLineCoveredElementFE<T extends Element> implements FeatureExtractor<T> {
  /**
   * Features keyed by target element; nothing in this class assigns it, so a subclass has to
   * create it before buildFeatures or extract runs.
   */
  protected transient Map<T, Collection<Feature>> featureMap;

  /**
   * Supplies the strings read from one line of the left-hand cell; an empty result means that line
   * pair produces no features.
   */
  protected abstract Collection<String> getElementsInLine(Document document, Line line);

  protected abstract String getBaseFeatureName();

  @Override
  public Collection<Feature> extract(Document document, T element) {
    return featureMap.getOrDefault(element, Collections.emptyList());
  }

  protected void buildFeatures(Document document, Class<T> featureElementType) {
    final Map<Cell, Collection<Line>> cellLines = document.findAllCovered(Cell.class, Line.class);

    for (final Map.Entry<Cell, Collection<Line>> entry : cellLines.entrySet()) {
      final Cell cell = entry.getKey();
      final int cellRow = cell.getRowIndex();
      final int cellColumn = cell.getColumnIndex();
      Optional<Cell> previousCellOp;
      final List<Table> containingTables = document.findCovering(Table.class, cell);
      // Starting the iterator at the end and stepping back once takes the last table in the list
      // from findCovering; an empty list leaves no previous cell.
      final ListIterator<Table> tableListIterator = containingTables.listIterator(containingTables.size());

      if (tableListIterator.hasPrevious()) {
        final Table nearestPreviousTable = tableListIterator.previous();
        // Candidates are cells covered from the table's start up to the current cell's start, so
        // only cells beginning before the current one qualify.
        final List<Cell> rowCells = document.findCovered(Cell.class, nearestPreviousTable.getBegin(), cell.getBegin());

        if (rowCells.isEmpty()) {
          previousCellOp = Optional.empty();
        } else {
          // Keeps same-row cells with a lower column index that cover at least one line, and
          // reduce((a, b) -> b) picks the last survivor in list order; e.g. with candidates in
          // columns 0 and 2 for a cell in column 3, the column-2 cell wins if it comes last.
          previousCellOp = rowCells.stream()
              .filter(candidateCell -> candidateCell.getColumnIndex() < cellColumn && candidateCell.getRowIndex() == cellRow)
              .filter(candidate -> StringUtils.isNotBlank(cell.getText()))
              .filter(candidate -> CollectionUtils.isNotEmpty(document.findCovered(Line.class, candidate)))
              .reduce((a, b) -> b);
        }
      } else {
        previousCellOp = Optional.empty();
      }
      previousCellOp.ifPresent(previousCell -> {
        final Collection<Line> currentLines = entry.getValue();
        final Collection<Line> previousLines = cellLines.get(previousCell);
        final Iterator<Line> previousLinesIt = previousLines.iterator();
        final Iterator<Line> currentLinesIt = currentLines.iterator();

        // The loop stops at the shorter side: if the left cell has 3 lines and the current cell 2,
        // the third left line yields nothing.
        while (previousLinesIt.hasNext() && currentLinesIt.hasNext()) {
          final Line previousLine = previousLinesIt.next();
          final Line currentLine = currentLinesIt.next();
          final Collection<String> elements = getElementsInLine(document, previousLine);

          if (!elements.isEmpty()) {
            final String baseFeatureName = getBaseFeatureName();
            // With base "PCSLCT" and string "Qty" the feature is named "PCSLCT_Qty".
            final List<Feature> featureList = elements.stream()
                .map(element -> new Feature(String.join("_", baseFeatureName, element), 1.0)).collect(Collectors.toList());

            // For Line or a subtype the current line itself is the key; otherwise every covered
            // element of that type shares one list, and a later put for the same element replaces
            // the earlier one.
            if (Line.class.isAssignableFrom(featureElementType)) {
              featureMap.put((T) currentLine, featureList);
            } else {
              document.findCovered(featureElementType, currentLine).forEach(coveredElement -> {
                featureMap.put(coveredElement, featureList);
              });
            }
          }
        }
      });
    }
  }

  private Optional<Cell> findPreviousCell(Document doc, Cell cell) {
    final int cellRow = cell.getRowIndex();
    final int cellColumn = cell.getColumnIndex();
    final List<Table> containingTables = doc.findCovering(Table.class, cell);
    final ListIterator<Table> tableListIterator = containingTables.listIterator(containingTables.size());

    if (!tableListIterator.hasPrevious()) {
      return Optional.empty();
    }

    final Table nearestPreviousTable = tableListIterator.previous();
    final List<Cell> rowCells = doc.findCovered(Cell.class, nearestPreviousTable.getBegin(), cell.getBegin());

    if (rowCells.isEmpty()) {
      return Optional.empty();
    }

    return rowCells.stream()
        .filter(sameRowBefore(cellRow, cellColumn))
        .filter(candidate -> StringUtils.isNotBlank(cell.getText()))
        .filter(candidate -> CollectionUtils.isNotEmpty(doc.findCovered(Line.class, candidate)))
        .reduce((a, b) -> b);
  }

  private static Predicate<Cell> sameRowBefore(int row, int column) {
    return candidateCell -> candidateCell.getColumnIndex() < column && candidateCell.getRowIndex() == row;
  }

  private List<Feature> makeFeatures(Collection<String> elements) {
    final String baseFeatureName = getBaseFeatureName();
    return elements.stream().map(element -> new Feature(joinFeatureName(baseFeatureName, element), 1.0))
        .collect(Collectors.toList());
  }

  private static String joinFeatureName(String baseFeatureName, String element) {
    return String.join("_", baseFeatureName, element);
  }
}
