package com.dorsadex.nlp.uima.fe.context.operation.cell;

import com.dorsadex.nlp.uima.util.TextUtils;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;

import java.util.Comparator;

/**
 * Retrieves cell neighbors which are located in the same row and keep all cell content requirements.
 */
public class CellNeighborFirstNonEmptyInRowOperation extends BaseCellNeighborOperation {
    /**
     * Delegate constructor call to superclass.
     */
    private CellNeighborFirstNonEmptyInRowOperation() {
    }

    /**
     * Constructs operation and delegate count param to superclass.
     * @param count count of neighbors to retrieve
     */
    CellNeighborFirstNonEmptyInRowOperation(int count) {
        // The prefix is "CNDIR", not the class initials; changing it changes feature names.
        super("CNDIR", count);
    }

    @Override
    protected boolean isSearchedNeighborCell(Cell cell, int anchorRow, int anchorColumn) {
        // Same row, strictly left of the anchor.
        return cell.getColumnIndex() < anchorColumn && cell.getRowIndex() == anchorRow;
    }

    @Override
    protected boolean isCellContentFit(Cell candidate) {
        String cellText = candidate.getText();
        // Cells whose whole text TextUtils reports as empty are skipped.
        return !TextUtils.isEmptyTextBetweenIndexes(cellText, 0, cellText.length());
    }

    @Override
    protected Comparator<Cell> getCellsComparator() {
        // Ascending column puts the leftmost cell first, so count keeps cells from the start of
        // the row.
        return Comparator.comparingInt(Cell::getColumnIndex);
    }
}
