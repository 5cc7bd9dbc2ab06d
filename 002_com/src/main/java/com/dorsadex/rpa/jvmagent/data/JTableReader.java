/*
 * Wraps a JTable and exposes its model, cell rectangles, cell values and cell selection as lazy
 * SafeReaders. Each Producer captures the row and column arguments and uses them only when orElse
 * runs, so they refer to the table's view at that moment.
 */
package com.dorsadex.rpa.jvmagent.data;

import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.function.Producer;

import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Provides method to get field of {@link JTable}<br>
 * Not null.
 */
public final class JTableReader {

    private final JTable table;

    public JTableReader(JTable table) {
        this.table = Assert.notNull(table);
    }

    public SafeReader<TableModel> getModel() {
        return SafeReader.of(
                new Producer<TableModel>() {
                    @Override
                    public TableModel get() {
                        return table.getModel();
                    }
                }
        );
    }

    public SafeReader<Rectangle> getCellRect(final int row, final int column, final boolean includeSpacing) {
        return SafeReader.of(
                new Producer<Rectangle>() {
                    @Override
                    public Rectangle get() {
                        // includeSpacing is passed straight to JTable: true gives the full cell
                        // bounds including the intercell spacing, and false gives the bounds
                        // without it.
                        return table.getCellRect(row, column, includeSpacing);
                    }
                }
        );
    }

    public SafeReader<Object> getValueAt(final int row, final int column) {
        return SafeReader.of(
                new Producer<Object>() {
                    @Override
                    public Object get() {
                        // row and column are view indices, as JTable.getValueAt takes them, so
                        // sorting or moving columns changes which model cell is read. An invalid
                        // index shows up as the caller's default.
                        return table.getValueAt(row, column);
                    }
                }
        );
    }

    public SafeReader<Boolean> isCellSelected(final int row, final int column) {
        return SafeReader.of(
                new Producer<Boolean>() {
                    @Override
                    public Boolean get() {
                        return table.isCellSelected(row, column);
                    }
                }
        );
    }
}
