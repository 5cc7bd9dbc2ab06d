/*
 * A table cell element with column and row indexes, which only its Descriptor sets, when the cell
 * is created for a document.
 */
package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A table cell. Row 0 is the header row.
 */
public class Cell extends Element {

    private int columnIndex;
    private int rowIndex;

    public Cell(Document document, int begin, int end) {
        super(document, begin, end);
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public static Descriptor descriptor() {
        return new Descriptor();
    }

    public static class Descriptor extends ElementDescriptor<Descriptor> {

        /**
         * Unset indexes stay 0, so a descriptor without setRowIndex yields a row-0 cell.
         */
        private int columnIndex;
        private int rowIndex;

        public Descriptor setColumnIndex(int columnIndex) {
            this.columnIndex = columnIndex;
            return this;
        }

        public Descriptor setRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
            return this;
        }

        @Override
        public Cell create(Document document) {
            // The span comes from the inherited descriptor state; every call builds a new cell
            // with the same span and indexes.
            Cell cell = new Cell(document, getBegin(), getEnd());
            cell.columnIndex = columnIndex;
            cell.rowIndex = rowIndex;
            return cell;
        }
    }
}
