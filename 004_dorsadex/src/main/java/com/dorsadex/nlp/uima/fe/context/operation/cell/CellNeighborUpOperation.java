package com.dorsadex.nlp.uima.fe.context.operation.cell;

import com.dorsadex.vds.sdk.api.nlp.model.Cell;

import java.util.Comparator;

/**
 * Retrieves cell neighbors which are located up to current cell.
 */
public class CellNeighborUpOperation extends BaseCellNeighborOperation {

    /**
     * Delegate constructor call to superclass.
     */
    public CellNeighborUpOperation() {
    }

    /**
     * Constructs operation and delegate count param to superclass.
     * @param count count of neighbors to retrieve
     */
    CellNeighborUpOperation(int count) {
        super("CNU", count);
    }

    @Override
    protected boolean isSearchedNeighborCell(Cell cell, int anchorRow, int anchorColumn) {
        // Same column, strictly above the anchor.
        return cell.getColumnIndex() == anchorColumn && cell.getRowIndex() < anchorRow;
    }

    @Override
    protected boolean isCellContentFit(Cell candidate) {
        // No content filter: empty cells are counted as neighbors and take up part of count.
        return true;
    }

    @Override
    protected Comparator<Cell> getCellsComparator() {
        // Reversed row order puts the nearest cell above first.
        return Comparator.comparingInt(Cell::getRowIndex).reversed();
    }
}
