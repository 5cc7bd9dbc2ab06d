package com.dorsadex.nlp.uima.fe.context.operation.cell;

import com.dorsadex.nlp.uima.util.TextUtils;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;

import java.util.Comparator;

/**
 * Retrieves cell neighbors which are located up for current cell and keep all cell content requirements.
 */
public class CellNeighborUpNonEmptyOperation extends BaseCellNeighborOperation {
    /**
     * Delegate constructor call to superclass.
     */
    private CellNeighborUpNonEmptyOperation() {
    }

    /**
     * Constructs operation and delegate count param to superclass.
     * @param count count of neighbors to retrieve
     */
    CellNeighborUpNonEmptyOperation(int count) {
        super("CNUNE", count);
    }

    @Override
    protected boolean isSearchedNeighborCell(Cell cell, int anchorRow, int anchorColumn) {
        // Same column, strictly above the anchor.
        return cell.getColumnIndex() == anchorColumn && cell.getRowIndex() < anchorRow;
    }

    @Override
    protected boolean isCellContentFit(Cell candidate) {
        String cellText = candidate.getText();
        // Cells whose whole text TextUtils reports as empty are skipped.
        return !TextUtils.isEmptyTextBetweenIndexes(cellText, 0, cellText.length());
    }

    @Override
    protected Comparator<Cell> getCellsComparator() {
        // Reversed row order puts the nearest cell above first; the first-in-column operation
        // keeps the topmost instead.
        return Comparator.comparingInt(Cell::getRowIndex).reversed();
    }
}
