/*
 * Static factories for Cell-to-Cell neighbor operations within the enclosing table. Each count
 * caps how many matching cells are returned per cell.
 */
package com.dorsadex.nlp.uima.fe.context.operation.cell;

import com.dorsadex.nlp.uima.fe.context.operation.Operation;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;

public class CellOperations {

    private CellOperations() {
    }

    public static Operation<Cell, Cell> neighborDownNonEmpty(final int count) {
        return new CellNeighborDownNonEmptyOperation(count);
    }

    public static Operation<Cell, Cell> neighborFirstNonEmptyInColumn(final int count) {
        return new CellNeighborFirstNonEmptyInColumnOperation(count);
    }

    /**
     * Takes non-empty cells left of the cell in its row, sorted by ascending column so the
     * leftmost come first, while neighborLeftNonEmpty puts the nearest first.
     */
    public static Operation<Cell, Cell> neighborFirstNonEmptyInRow(final int count) {
        return new CellNeighborFirstNonEmptyInRowOperation(count);
    }

    public static Operation<Cell, Cell> neighborLeftNonEmpty(final int count) {
        return new CellNeighborLeftNonEmptyOperation(count);
    }

    public static Operation<Cell, Cell> neighborRightNonEmpty(final int count) {
        return new CellNeighborRightNonEmptyOperation(count);
    }

    public static Operation<Cell, Cell> neighborUpNonEmpty(final int count) {
        return new CellNeighborUpNonEmptyOperation(count);
    }

    /**
     * Unlike neighborUpNonEmpty, also keeps cells with empty text.
     */
    public static Operation<Cell, Cell> neighborsUp(final int count) {
        return new CellNeighborUpOperation(count);
    }
}
