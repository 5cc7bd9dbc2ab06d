/*
 * Extends a JTable's component meta-id with one cell's identity: the TableCellDTO class name and
 * the row and column numbers passed to the constructor, written as decimal strings after the
 * component keys.
 */
package com.dorsadex.rpa.jvmagent.meta;

import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.CELL_CLASS;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.CELL_COLUMN_NUM;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.CELL_ROW_NUM;

import com.dorsadex.mfw.model.dto.TableCellDTO;

import java.util.Map;

import javax.swing.JTable;

public class JTableCellMetaIdGenerator extends ComponentMetaIdGenerator implements MetaIdGenerator {

    private final int rowNum;
    private final int columnNum;

    public JTableCellMetaIdGenerator(JTable table, int rowNum, int columnNum) {
        super(table);
        // Row and column are not checked against the table's size; a value such as -1 is written
        // as "-1".
        this.rowNum = rowNum;
        this.columnNum = columnNum;
    }

    @Override
    protected Map<String, String> getMetaParts() {
        Map<String, String> metaParts = super.getMetaParts();

        metaParts.put(CELL_CLASS, TableCellDTO.class.getName());
        metaParts.put(CELL_ROW_NUM, String.valueOf(rowNum));
        metaParts.put(CELL_COLUMN_NUM, String.valueOf(columnNum));

        return metaParts;
    }
}
