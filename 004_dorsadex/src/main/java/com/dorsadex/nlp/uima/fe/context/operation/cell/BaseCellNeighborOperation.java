package com.dorsadex.nlp.uima.fe.context.operation.cell;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.dorsadex.nlp.uima.fe.context.operation.BaseOperation;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Index;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.IndexType;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Indexes;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Operation to retrieve cell neighbor. Searching for neighbor are filtered by {@link #isSearchedNeighborCell} method. In this
 * implementation each cell can have no more than N neighbor where N sets by {@link #count} field.
 */
@Indexes({
        // Declares both Cell/Table lookups used below: covering in findEnclosingTable and covered
        // in findNeighborCells.
        @Index(covered = Cell.class, covering = Table.class, type = IndexType.COVERING),
        @Index(covered = Cell.class, covering = Table.class, type = IndexType.COVERED)
})
public abstract class BaseCellNeighborOperation extends BaseOperation<Cell, Cell> {

    /**
     * Maximum count of expected neighbors
     */
    private int count;

    /**
     * Delegate constructor call to superclass.
     */
    protected BaseCellNeighborOperation() {
    }

    /**
     * Constructs operation with expected count parameter
     *
     * @param prefix feature name prefix of the operation
     * @param count  max number of neighbor cells
     */
    BaseCellNeighborOperation(String prefix, int count) {
        this.count = count;
        // The prefix ends with the limit: "CNU" with count 3 gives "CNU_3".
        this.featureNamePrefix = String.join("_", prefix, String.valueOf(count));
    }

    @Override
    public Class<Cell> getOutputType() {
        return Cell.class;
    }

    @Override
    public ListMultimap<Cell, String> apply(Document document, ListMultimap<Cell, String> elementsContext) {
        ListMultimap<Cell, String> newPrefixesPerNeighborCell = ArrayListMultimap.create();
        // Results for each input cell are merged. A neighbor shared by several input cells keeps
        // the prefixes from each of them.
        for (Map.Entry<Cell, Collection<String>> entry : elementsContext.asMap().entrySet()) {
            Cell cell = entry.getKey();
            Collection<String> prefixes = entry.getValue();
            ListMultimap<Cell, String> neighborPrefixes = collectNeighborPrefixes(document, cell, prefixes);
            newPrefixesPerNeighborCell.putAll(neighborPrefixes);
        }
        return newPrefixesPerNeighborCell;
    }

    /**
     * Collects all existing to new feature names for neighbors of current cell.
     *
     * @param document corresponding document for current cell
     * @param cell     current cell
     * @param prefixes prefixes which contain feature names and values to set
     * @return multimap where key is neigbor cell, value is collection of new prefixes we can add to feature extensions
     */
    private ListMultimap<Cell, String> collectNeighborPrefixes(Document document, Cell cell, Collection<String> prefixes) {
        ListMultimap<Cell, String> neighborToPrefixesMap = ArrayListMultimap.create();
        Optional<Table> optionalTable = findEnclosingTable(cell, document);
        // A cell with no enclosing table yields no neighbors and adds nothing to the result.
        if (!optionalTable.isPresent()) {
            return neighborToPrefixesMap;
        }

        Table table = optionalTable.get();
        List<Cell> neighborCells = findNeighborCells(document, table, cell);
        List<String> newPrefixes = generateNewPrefixes(prefixes);
        for (Cell neighborCell : neighborCells) {
            for (String prefix : newPrefixes) {
                // Each prefix gets the neighbor's row and column. Prefix "P" with a neighbor at
                // row 2, column 4 gives "P_2_4", so features from different neighbors stay
                // distinct.
                String newPrefix = prefix + "_" + neighborCell.getRowIndex() + "_" + neighborCell.getColumnIndex();
                neighborToPrefixesMap.put(neighborCell, newPrefix);
            }
        }
        return neighborToPrefixesMap;
    }

    /**
     * Finds up to #{@link #count} cells of the table which pass the neighbor position and content checks.
     *
     * @param document document where cell is located
     * @param table    table where neighbors located. It must have all cells
     * @param cell     current cell (position of the cell used for finding neighbors)
     * @return up to #{@link #count} neighbor cells
     */
    private List<Cell> findNeighborCells(Document document, Table table, Cell cell) {
        int rowIndex = cell.getRowIndex();
        int columnIndex = cell.getColumnIndex();
        // Stream is used to create new sorted set of searched neighbors
        List<Cell> cells = document.findCovered(Cell.class, table);

        // The set drops duplicate candidates before limiting, so a repeated cell cannot use up
        // part of count.
        Set<Cell> searchedNeighbors = new HashSet<>();
        for (Cell candidate : cells) {
            // Position is checked first, so content is only inspected for cells in the searched
            // direction.
            if (isSearchedNeighborCell(candidate, rowIndex, columnIndex) && isCellContentFit(candidate)) {
                searchedNeighbors.add(candidate);
            }
        }
        // Sorting must come before limit so that count keeps the cells the subclass ranks first.
        // Count 0 gives an empty list, and a negative count makes Stream.limit throw
        // IllegalArgumentException. Cells the comparator ranks equal keep the set's iteration
        // order.
        return searchedNeighbors.stream()
                .sorted(getCellsComparator())
                .limit(count)
                .collect(Collectors.toList());
    }

    /**
     * Decides if the given candidate fits searchable neighbors. As far as it checks position of given candidate.
     *
     * @param candidate    the cell to check if it fits neighbors criteria
     * @param anchorRow    row of current cell
     * @param anchorColumn column of current cell
     * @return true when given candidate is searchable neighbor
     */
    protected abstract boolean isSearchedNeighborCell(Cell candidate, int anchorRow, int anchorColumn);

    /**
     * Inspect the given candidate for content and additional attributes and validates if it fits searched neighbors criteria.
     *
     * @param candidate candidate to check
     * @return true when candidated passed all custom checks
     */
    protected abstract boolean isCellContentFit(Cell candidate);

    /**
     * Retrieves comparator for cells used in result neighbor sets used to reduce found set to size given by {@link #count} field
     *
     * @return {@link Comparator} which sorts neighbors in provides prior order
     */
    protected abstract Comparator<Cell> getCellsComparator();

    // Takes the last table returned by findCovering. An empty list gives Optional.empty.
    private static Optional<Table> findEnclosingTable(Cell element, Document document) {
        List<Table> tables = document.findCovering(Table.class, element);
        ListIterator<Table> iterator = tables.listIterator(tables.size());
        return !iterator.hasPrevious() ? Optional.empty() : Optional.of(iterator.previous());
    }
}
