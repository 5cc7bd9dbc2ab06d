/*
 * Maps a table cell meta id onto a row and column of a JTable, then reads or writes that cell
 * through the table's model. findTableCellByMeta parses the row and column from the id. It then
 * checks that the id's component part equals the meta id generated for this table, and checks both
 * numbers against the model's bounds. The get and set helpers build on that lookup. Cell values
 * become text through ComponentReader for AWT components and through toString for anything else.
 */
package com.dorsadex.rpa.jvmagent.search;

import com.dorsadex.rpa.jvmagent.data.ComponentReader;
import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.meta.ComponentMetaIdGenerator;
import com.dorsadex.rpa.jvmagent.meta.MetaIdParser;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Contains logic for searching table item, fetching and deciphering table cell unique identifier.
 */
public class ControlTableSearcher {

    // -----------------------------------------------------------------------------------------------------------------
    //  CONSTANTS
    // -----------------------------------------------------------------------------------------------------------------

    private static final Logger logger = LoggerFactory.getLogger();

    public static final String TABLE_CELL_ROW_ATTR_NAME = "CELL_ROW_NUM";
    public static final String TABLE_CELL_COLUMN_ATTR_NAME = "CELL_COLUMN_NUM";

    // -----------------------------------------------------------------------------------------------------------------
    //                                          PUBLIC
    // -----------------------------------------------------------------------------------------------------------------

    public static CellInfo findTableCellByMeta(JTable table, String cellMetaId) {
        logger.trace("Executing 'findTableCellByMeta' for table={}, cellMetaId={}.", table, cellMetaId);
        // The table must not be null, because getModel is called on it before any check.
        final TableModel model = table.getModel();
        if (model == null) {
            logger.debug("TableModel is NULL.");
            return null;
        }
        MetaIdParser parser = new MetaIdParser(cellMetaId);
        Integer rowNum = parser.getCellRowNum();
        Integer columnNum = parser.getCellColumnNum();
        // An id lacking either a row or a column part cannot name a cell, so it falls through to
        // null.
        if (rowNum != null && columnNum != null) {
            String tableMetaId = new ComponentMetaIdGenerator(table).generate();
            if (!tableMetaId.equals(parser.extractComponentMeta())) {
                return null;
            }

            // Both numbers must be below the model's counts, so row 5 in a 5-row model is
            // rejected. A negative number would pass this test but make the CellInfo constructor
            // throw IllegalStateException.
            if (model.getRowCount() > rowNum && model.getColumnCount() > columnNum) {
                return new CellInfo(rowNum, columnNum);
            }
        }
        return null;
    }

    // -----------------------------------------------------------------------------------------------------------------
    //                                          PUBLIC, UTIL
    // -----------------------------------------------------------------------------------------------------------------

    public static boolean tableHasMeta(JTable table, String metaSearch) {
        return findTableCellByMeta(table, metaSearch) != null;
    }

    public static String getObjectText(Object obj) {
        // Components are read through ComponentReader so their text is returned rather than their
        // toString, and a null value gives null.
        if (obj instanceof Component) {
            return new ComponentReader((Component) obj).getText().orElseNull();
        } else {
            return obj == null ? null : obj.toString();
        }
    }

    /**
     * Checks only upper bounds, and answers false instead of throwing when the table or its model
     * is null.
     */
    private static boolean isTableHasCell(JTable table, int rowNum, int columnNum) {
        if (table == null || table.getModel() == null) {
            return false;
        }
        TableModel model = table.getModel();
        int rowCount = model.getRowCount();
        int columnCount = model.getColumnCount();
        return rowNum < rowCount && columnNum < columnCount;
    }

    private static boolean setTableCellTextByCoords(JTable table, int rowNum, int columnNum, String textToSet) {
        if (!isTableHasCell(table, rowNum, columnNum)) {
            throw new IllegalArgumentException("Table doesn't exist or index out of bounds." +
                " Table = '" + table + "', rowNum = '" + rowNum + "', columnNum = " + columnNum + "'.");
        }

        TableModel model = table.getModel();
        // A read-only cell is left untouched and reports false instead of throwing. After a write
        // a repaint is requested so the change is redrawn.
        if (model.isCellEditable(rowNum, columnNum)) {
            model.setValueAt(textToSet, rowNum, columnNum);
            table.repaint();
            return true;
        }
        return false;
    }

    /**
     * Returns false for an unresolved meta id or a read-only cell; otherwise the text is stored as
     * a String value in the model.
     */
    public static boolean setTableCellText(JTable table, String meta, String text) {
        CellInfo cell = findTableCellByMeta(table, meta);
        if (cell == null) {
            return false;
        }
        return setTableCellTextByCoords(table, cell.rowNum, cell.columnNum, text);
    }

    public static String getTableCellTextByMeta(JTable table, String meta) {
        CellInfo cell = findTableCellByMeta(table, meta);
        if (cell == null) {
            return null;
        }
        // Reads the raw model value, not a renderer's output, so formatting applied by a cell
        // renderer is not reflected.
        Object value = table.getModel().getValueAt(cell.rowNum, cell.columnNum);
        return getObjectText(value);
    }
}
