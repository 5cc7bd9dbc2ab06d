/*
 * Locates cells of a Swing JTable using the criteria of a Descriptor and reports them as CellInfo
 * row and column pairs. findTableCells applies the cell-text, cell-index and cell-regex criteria
 * in that order, and each step narrows the list of cells the previous step left. The scanning
 * helpers read each value from the table model, turn it into text with getObjectText and walk the
 * model row by row, column by column. A null or empty context list means the whole table.
 */
package com.dorsadex.rpa.jvmagentlegacy.search;

import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.util.RPAUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class ControlTableSearcher {

	/**
	 * Accepts two unsigned decimal numbers separated by a comma, with optional whitespace around
	 * each, such as " 3 , 5 "; signs, decimals and a third number fail the match.
	 */
	private static final String TABLE_CELL_INDEX_REGEX = "^\\s*\\d+\\s*,\\s*\\d+\\s*$";

	/**
	 * Returns the first cell findTableCells yields, or null when nothing matches; for text and
	 * regex searches that is the earliest cell in row-major order.
	 */
	public static CellInfo findTableCell(JTable table, Descriptor descriptor) {
		List<CellInfo> cells = findTableCells(table, descriptor);

		if (!cells.isEmpty()) {
			return cells.get(0);
		} else {
			return null;
		}
	}

	/**
	 * A criterion absent from the descriptor leaves the context unchanged, so a descriptor with
	 * none of the three returns an empty list.
	 */
	public static List<CellInfo> findTableCells(JTable table, Descriptor descriptor) {
		List<CellInfo> empty = Collections.emptyList();
		List<CellInfo> searchContext = empty;

		String value = descriptor.getCriteriaValue(CriteriaName.CELLTEXT);
		if (value != null) {
			searchContext = findCellsByText(table, value, false, searchContext);
			// Returning at once on an empty result matters because the later steps read an empty
			// context as the whole table, which would turn a failed filter into a match on every
			// cell.
			if (searchContext.isEmpty()) {
				return empty;
			}
		}

		value = descriptor.getCriteriaValue(CriteriaName.CELL);
		if (value != null) {
			// Without an earlier text criterion, the parsed row and column become the result and
			// the table size is not checked; otherwise the first text-matched cell whose contains
			// check accepts them is kept, or none.
			CellInfo cellInfo = parseDescriptorValue(value, searchContext);
			searchContext = cellInfo == null ? empty : Collections.singletonList(cellInfo);
			if (searchContext.isEmpty()) {
				return empty;
			}
		}

		value = descriptor.getCriteriaValue(CriteriaName.CELLREGEXP);
		if (value != null) {
			searchContext = getCellsMatchRegexp(table, value, searchContext);
			if (searchContext.isEmpty()) {
				return empty;
			}
		}

		return searchContext;
	}

    /**
     * Same scan as findCellsByText but stops at the first hit in row-major order; both the search
     * text and each cell text are trimmed before the substring test, so " ab " finds a cell
     * holding "xaby".
     */
    private static CellInfo findCellByText(JTable table, String textToFind, boolean ignoreCase, List<CellInfo> context) {
        if (table == null || textToFind == null || textToFind.isEmpty()) {
            return null;
        }
        textToFind = textToFind.trim();
        TableModel model = table.getModel();
        if (model == null) {
            return null;
        }
        if (model.getRowCount() > 0 && model.getColumnCount() > 0) {
            for (int i = 0; i < model.getRowCount(); i++) {
                for (int j = 0; j < model.getColumnCount(); j++) {
                	if (!isCellInContext(context, i, j)) {
                		continue;
					}
                    String cellValue = getObjectText(model.getValueAt(i, j)).trim();
                    if (ignoreCase) {
                        if (cellValue.toLowerCase().contains(textToFind.toLowerCase()))
                            return new CellInfo(i, j);
                    } else {
                        if (cellValue.contains(textToFind))
                            return new CellInfo(i, j);
                    }
                }
            }
        }
        return null;
    }

	/**
	 * Collects every cell in the context whose trimmed text contains the trimmed search text; a
	 * null or empty search text yields an empty list rather than matching everything.
	 */
	private static List<CellInfo> findCellsByText(JTable table, String textToFind, boolean ignoreCase, List<CellInfo> context) {
		List<CellInfo> res = new ArrayList<CellInfo>();
		if (table == null || textToFind == null || textToFind.isEmpty()) {
			return res;
		}
		textToFind = textToFind.trim();
		TableModel model = table.getModel();
		if (model == null) {
			return res;
		}
		if (model.getRowCount() > 0 && model.getColumnCount() > 0) {
			for (int i = 0; i < model.getRowCount(); i++) {
				for (int j = 0; j < model.getColumnCount(); j++) {
					if (!isCellInContext(context, i, j)) {
						continue;
					}
					String cellValue = getObjectText(model.getValueAt(i, j)).trim();
					if (ignoreCase) {
						if (cellValue.toLowerCase().contains(textToFind.toLowerCase())) {
							res.add(new CellInfo(i, j));
						}
					} else {
						if (cellValue.contains(textToFind)) {
							res.add(new CellInfo(i, j));
						}
					}
				}
			}
		}
		return res;
	}

    /**
     * A null value is treated as empty text.
     */
    public static String getObjectText(Object c) {
        // Components stored in the model are read by invoking their getText method through
        // RPAUtils by name, and the result is cast to String; other objects use toString.
        if (c instanceof Component) {
            return (String) RPAUtils.callMethodWithoutParams(c, "getText");
        } else {
            return c == null ? "" : c.toString();
        }
    }

	private static CellInfo parseDescriptorValue(String descriptorValue, List<CellInfo> context) {
		// Syntax is checked before trimming because the pattern itself allows surrounding
		// whitespace; any other input, null included, throws IllegalArgumentException.
		if (descriptorValue == null || !descriptorValue.matches(TABLE_CELL_INDEX_REGEX)) {
			throw new IllegalArgumentException("Table cell's descriptor has wrong syntax. Current value = '" + descriptorValue+"'.");
		}
		descriptorValue = descriptorValue.trim();
		String[] rowAndColumn = descriptorValue.split("\\s*,\\s*");

		// A digit string beyond the int range passes the pattern but makes parseInt throw
		// NumberFormatException.
		int rowNum = Integer.parseInt(rowAndColumn[0]);
		int columnNum = Integer.parseInt(rowAndColumn[1]);

		// A null or empty context returns a new CellInfo for the parsed numbers; a non-empty
		// context returns one of its own entries, or null when none accepts them.
		if (context == null || context.isEmpty()) {
			return new CellInfo(rowNum, columnNum);
		} else {
			for (CellInfo cellInfo : context) {
				if (cellInfo.contains(rowNum, columnNum)) {
					return cellInfo;
				}
			}
			return null;
		}
	}

    private static boolean isTableContainsValue(JTable table, String value, boolean ignoreCase) {
        // Searches the whole table, since a null context disables the context filter.
        return findCellByText(table, value, ignoreCase, null) != null;
    }

    public static boolean isTableContainsValue(JTable table, String value) {
        return isTableContainsValue(table, value, false);
    }

    private static boolean isTableHasCell(JTable table, int rowNum, int columnNum) {
        if (table == null || table.getModel() == null) {
            return false;
        }
        TableModel model = table.getModel();
        int rowCount = model.getRowCount();
        int columnCount = model.getColumnCount();
        // The pattern allows only digits, so indices are never negative and only the upper bounds
        // are compared; for a 2 by 3 model, "1,2" is inside and "2,0" is not.
        return rowNum < rowCount && columnNum < columnCount;
    }

    public static boolean isTableHasCell(JTable table, String cellInfo) {
        // With a null context parseDescriptorValue never returns null, so bad syntax surfaces as
        // IllegalArgumentException rather than false.
        CellInfo cell = parseDescriptorValue(cellInfo, null);
        return (cell != null) && isTableHasCell(table, cell.rowNum, cell.columnNum);
    }

    public static CellInfo getCellMatchesRegexp(JTable table, String regexp, List<CellInfo> context) {
        if (table == null || regexp == null || regexp.isEmpty()) {
            return null;
        }
        TableModel model = table.getModel();
        if (model == null) {
            return null;
        }
        for (int i = 0; i < model.getRowCount(); i++) {
            for (int j = 0; j < model.getColumnCount(); j++) {
				if (!isCellInContext(context, i, j)) {
					continue;
				}
				String cellValue = getObjectText(model.getValueAt(i, j)).trim();
                // String.matches needs the whole trimmed text to match, so "Ab.*" accepts " Abc "
                // but "b" does not accept "abc".
                if (cellValue.matches(regexp))  return new CellInfo(i, j);
            }
        }
        return null;
    }

	/**
	 * List form of getCellMatchesRegexp, returning every matching cell in row-major order; an
	 * invalid pattern makes matches throw PatternSyntaxException at the first cell tested.
	 */
	public static List<CellInfo> getCellsMatchRegexp(JTable table, String regexp, List<CellInfo> context) {
		List<CellInfo> res = new ArrayList<CellInfo>();
		if (table == null || regexp == null || regexp.isEmpty()) {
			return res;
		}
		TableModel model = table.getModel();
		if (model == null) {
			return res;
		}
		if (model.getRowCount() > 0 && model.getColumnCount() > 0) {
			for (int i = 0; i < model.getRowCount(); i++) {
				for (int j = 0; j < model.getColumnCount(); j++) {
					if (!isCellInContext(context, i, j)) {
						continue;
					}
					String cellValue = getObjectText(model.getValueAt(i, j)).trim();
					if (cellValue.matches(regexp)) {
						res.add(new CellInfo(i, j));
					}
				}
			}
		}
		return res;
	}

    /**
     * Lists every model cell in row-major order, rowCount times columnCount entries, regardless of
     * content.
     */
    public static List<CellInfo> getAllCellInfo(JTable table) {
        List<CellInfo> result = new ArrayList<CellInfo>();
        if (table == null) {
            return result;
        }
        TableModel model = table.getModel();
        if (model == null) {
            return result;
        }
        for (int i = 0; i < model.getRowCount(); i++) {
            for (int j = 0; j < model.getColumnCount(); j++) {
                result.add(new CellInfo(i, j));
            }
        }
        return result;
    }

	/**
	 * Membership is decided by each CellInfo's contains check rather than by equality, and a null
	 * or empty context admits every cell.
	 */
	private static boolean isCellInContext(List<CellInfo> searchContext, int row, int column) {
		if (searchContext == null || searchContext.isEmpty()) {
			return true;
		}
		for (CellInfo cellInfo : searchContext) {
			if (cellInfo.contains(row, column)) {
				return true;
			}
		}
		return false;
	}

}
