package com.dorsadex.nlp.uima.fe.context.operation.cell;

import com.dorsadex.nlp.uima.util.TextUtils;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;

import java.util.Comparator;

/**
 * Retrieves cell neighbors which are located on left from current cell and keep all cell content requirements.
 */
public class CellNeighborLeftNonEmptyOperation extends BaseCellNeighborOperation {
    /**
     * Delegate constructor call to superclass.
     */
    private CellNeighborLeftNonEmptyOperation() {
    }

    /**
     * Constructs operation and delegate count param to superclass.
     * @param count count of neighbors to retrieve
     */
    CellNeighborLeftNonEmptyOperation(int count) {
        super("CNLNE", count);
    }

    @Override
    protected boolean isSearchedNeighborCell(Cell cell, int anchorRow, int anchorColumn) {
        // Same row, strictly left of the anchor, like the first-in-row operation.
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
        // Reversed column order puts the nearest cell on the left first; this is the only
        // difference from the first-in-row operation.
        return Comparator.comparingInt(Cell::getColumnIndex).reversed();
    }
}
