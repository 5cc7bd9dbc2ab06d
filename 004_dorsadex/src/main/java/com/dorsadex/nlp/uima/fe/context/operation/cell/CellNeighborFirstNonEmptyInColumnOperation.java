package com.dorsadex.nlp.uima.fe.context.operation.cell;

import com.dorsadex.nlp.uima.util.TextUtils;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;

import java.util.Comparator;

/**
 * Retrieves cell neighbors which are located in the same column and keep all cell content requirements.
 */
public class CellNeighborFirstNonEmptyInColumnOperation extends BaseCellNeighborOperation {
    /**
     * Delegate constructor call to superclass.
     */
    private CellNeighborFirstNonEmptyInColumnOperation() {
    }

    /**
     * Constructs operation and delegate count param to superclass.
     * @param count count of neighbors to retrieve
     */
    CellNeighborFirstNonEmptyInColumnOperation(int count) {
        super("CNFIC", count);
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
        // Ascending row puts the topmost cell first, so count keeps cells from the top of the
        // column, not those nearest the anchor.
        return Comparator.comparingInt(Cell::getRowIndex);
    }
}
