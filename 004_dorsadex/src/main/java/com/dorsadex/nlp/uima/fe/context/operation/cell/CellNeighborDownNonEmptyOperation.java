package com.dorsadex.nlp.uima.fe.context.operation.cell;

import com.dorsadex.nlp.uima.util.TextUtils;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;

import java.util.Comparator;

/**
 * Retrieves cell neighbors which are located under current cell and keep all cell content requirements.
 */
public class CellNeighborDownNonEmptyOperation extends BaseCellNeighborOperation {
    /**
     * Delegate constructor call to superclass.
     */
    private CellNeighborDownNonEmptyOperation() {
    }

    /**
     * Constructs operation and delegate count param to superclass.
     * @param count count of neighbors to retrieve
     */
    CellNeighborDownNonEmptyOperation(int count) {
        super("CNDNE", count);
    }

    @Override
    protected boolean isSearchedNeighborCell(Cell cell, int anchorRow, int anchorColumn) {
        // Same column, strictly below the anchor; the anchor itself is never a candidate.
        return cell.getColumnIndex() == anchorColumn && cell.getRowIndex() > anchorRow;
    }

    @Override
    protected boolean isCellContentFit(Cell candidate) {
        String cellText = candidate.getText();
        // Cells whose whole text TextUtils reports as empty are skipped.
        return !TextUtils.isEmptyTextBetweenIndexes(cellText, 0, cellText.length());
    }

    @Override
    protected Comparator<Cell> getCellsComparator() {
        // Ascending row puts the nearest cell below first, so count keeps the closest ones.
        return Comparator.comparingInt(Cell::getRowIndex);
    }
}
