/*
 * Marks cells by comparing the cell counts of each pair of consecutive rows in every table, and
 * then gives those cells features when they are the focus. During onDocumentStart, each table's
 * rows are walked as a sliding pair (previous, current), and the subclass decides which cells to
 * mark through getCellsWithFeature. The marked cells build up in one shared list. extract checks
 * that list for the focus element's cell and returns the subclass's features. onDocumentComplete
 * empties the list before the next document.
 */
package com.dorsadex.nlp.uima.fe.cell.rowFEs;

import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This FE let you implement your own logic of getting the cells with features inside getCellsWithFeature(),
 * the features of the cells must be returned inside getFeaturesForCell().
 */
@DependsOn({Table.class, Row.class, Cell.class})
public abstract class AbstractCellColNumLessThanInNeighborRowFE<T extends Element> implements FeatureExtractor<T> {

    // Filled by onDocumentStart and read by extract for the same document. It is created once in
    // onInit and reused for every document.
    private transient List<Cell> cellsWithFeature;

    // The covered/covering pairs set up the table-to-row and row-to-cell lookups used in
    // onDocumentStart, plus the focus-to-cell relations that extract needs.
    @OnInit
    public void onInit(CacheBuilder builder, Class<T> focusClass) {
        builder.covered(Row.class, Table.class);
        builder.covered(Cell.class, Row.class);
        builder.covered(Cell.class, focusClass);
        builder.covering(focusClass, Cell.class);

        cellsWithFeature = new ArrayList<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusClass) {
        document.findAll(Table.class).forEach(table -> {

            Iterator<Row> rowIterator = document.findCovered(Row.class, table).iterator();

            // A table with no rows is skipped. A table with one row yields no pair, so none of its
            // cells are marked.
            if (!rowIterator.hasNext()) {
                return;
            }

            // Seeds the pair with the first row. Example: rows holding 2, 3 and 2 cells give the
            // pairs (2,3) and (3,2).
            List<Cell> previousRowCells = document.findCovered(Cell.class, rowIterator.next());
            while (rowIterator.hasNext()) {
                List<Cell> currentRowCells = document.findCovered(Cell.class, rowIterator.next());
                cellsWithFeature.addAll(getCellsWithFeature(previousRowCells, currentRowCells));
                // Slides the window so each row is the current row once and then the previous row
                // once.
                previousRowCells = currentRowCells;
            }
        });
    }

    // Gets two consecutive rows of one table and returns the cells to mark, or an empty list to
    // mark none.
    protected abstract List<Cell> getCellsWithFeature(List<Cell> previousRowCells, List<Cell> currentRowCells);

    protected abstract List<Feature> getFeaturesForCell();

    @Override
    public Collection<Feature> extract(Document document, T focusElement) {
        Cell focusCell = FeatureExtractorsUtils.getFocusCell(document, focusElement);
        // Relies on Cell equality, and each call is a linear scan of the list.
        if (cellsWithFeature.contains(focusCell)) {
            return getFeaturesForCell();
        } else {
            return Collections.emptyList();
        }
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        // Without this, cells marked in earlier documents would still match in later ones.
        cellsWithFeature.clear();
    }
}
