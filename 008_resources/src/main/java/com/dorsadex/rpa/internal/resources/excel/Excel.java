package com.dorsadex.rpa.internal.resources.excel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Class provides methods for working with Excel files.
 */
public class Excel {

    /**
     * Pattern for numeric cells with a date format when they are read back as text.
     * SimpleDateFormat uses the JVM default time zone.
     */
    public static final String DATE_TIME_PARENT = "yyyy-MM-dd HH:mm:ss";

    private final String filePath;
    private final Workbook book;
    private final FormulaEvaluator formulaEvaluator;

    /**
     * Handle constructor
     *
     * @param filePath path to xlsx or xls file
     * @throws IOException if the file cannot be read
     */
    public Excel(String filePath) throws IOException {
        this.filePath = filePath;
        // The input stream is closed once the workbook is built. The workbook stays open until
        // close().
        try (FileInputStream fis = new FileInputStream(filePath)) {
            // The suffix check is case-sensitive, so ".XLSX" or any other ending throws
            // ExcelFormatException before a workbook exists.
            if (filePath.endsWith("xlsx")) {
                book = new XSSFWorkbook(fis);
            } else if (filePath.endsWith("xls")) {
                book = new HSSFWorkbook(fis);
            } else {
                throw new ExcelFormatException("Incorrect type of file. " + filePath);
            }
        }

        // One evaluator serves the whole workbook. Every write calls notifyUpdateCell on it, so
        // later formula reads see the new value.
        formulaEvaluator = book.getCreationHelper().createFormulaEvaluator();
    }

    public void close() throws IOException {
        book.close();
    }

    /**
     * Overwrites the file this handle was opened from.
     */
    public void save() throws IOException {
        save(this.filePath);
    }

    /**
     * Writes the whole in-memory workbook. A later save() still targets the original path.
     */
    public void save(String newFilePath) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(newFilePath)) {
            book.write(fos);
        }
    }

    /**
     * switch sheet by index
     *
     * @param index (Note that it is zero-index based)
     */
    public void switchSheet(long index) {
        // Every tab is deselected before the active index changes.
        int numberOfSheets = book.getNumberOfSheets();
        for (int i = 0; i < numberOfSheets; i++) {
            Sheet sheetAt = book.getSheetAt(i);
            sheetAt.setSelected(false);
        }
        // The index is zero-based and is narrowed to int here.
        book.setActiveSheet((int) index);
    }

    /**
     * switch sheet by sheet name
     *
     * @param name sheet name
     * @throws ExcelNoSuchSheetNameException if the sheet with specified name not found
     */
    public void switchSheet(String name) {
        // getSheetIndex gives -1 for an unknown name. The exception is thrown before any sheet is
        // deselected or activated.
        int sheetIndex = book.getSheetIndex(name);
        if (sheetIndex < 0) {
            throw new ExcelNoSuchSheetNameException("Not found sheet with name : " + name);
        }
        switchSheet(sheetIndex);
    }

    /**
     * @param position sets of cells based
     * @return cell value as string
     */
    public String getCell(ExcelCellPosition position) {
        // getSheet() ensures an active cell exists, which the pointer-relative positions read.
        Sheet sheet = getSheet();
        // A missing row or cell gives null here, which reads back as "".
        Cell cell = getCellInner(position.row(sheet), position.column(sheet), sheet);
        // Reading moves the pointer onto the cell read, so relative positions continue from it.
        setActiveCellInner(sheet, position.coordinate(sheet));

        Object cellValue = getCellValue(cell);
        return convertToString(cellValue);
    }

    /**
     * @param coordinate of cell. Example: A5, B9 and so on
     * @return cell value as string
     */
    public String getCell(String coordinate) {
        Sheet sheet = getSheet();
        // Throws ExcelCoordinateException for text without a letters-then-digits pair.
        ExcelCoordinate coord = new ExcelCoordinate(coordinate);
        Cell cell = getCellInner(coord.getRowIndex(), coord.getColumnIndex(), sheet);
        setActiveCellInner(sheet, coordinate);

        Object cellValue = getCellValue(cell);
        return convertToString(cellValue);
    }

    /**
     * The position is resolved against the current pointer. Writing then moves the pointer onto
     * the written cell.
     */
    public void setCell(ExcelCellPosition position, String value) {
        Sheet sheet = getSheet();
        Cell cell = getCellInner(position.row(sheet), position.column(sheet), sheet);
        // row() and column() are evaluated again here and give the same cell, because the pointer
        // has not moved yet.
        setCellInner(sheet, position.row(sheet), position.column(sheet), cell, value);
    }

    /**
     * @param coordinate of cell. Example: A5, B9 and so on
     * @param value      value to write
     */
    public void setCell(String coordinate, String value) {
        Sheet sheet = getSheet();
        ExcelCoordinate coord = new ExcelCoordinate(coordinate);
        Cell cell = getCellInner(coord.getRowIndex(), coord.getColumnIndex(), sheet);
        setCellInner(sheet, coord.getRowIndex(), coord.getColumnIndex(), cell, value);
    }

    public void setCell(ExcelCellPosition position, BigDecimal value) {
        Sheet sheet = getSheet();
        Cell cell = getCellInner(position.row(sheet), position.column(sheet), sheet);
        setCellInner(sheet, position.row(sheet), position.column(sheet), cell, value);
    }

    public void setCell(String coordinate, BigDecimal value) {
        Sheet sheet = getSheet();
        ExcelCoordinate coord = new ExcelCoordinate(coordinate);
        Cell cell = getCellInner(coord.getRowIndex(), coord.getColumnIndex(), sheet);
        setCellInner(sheet, coord.getRowIndex(), coord.getColumnIndex(), cell, value);
    }

    /**
     * @param coordinate of cell first cell. Example: A5, B9 and so on
     * @param values     values to write
     * @param isVertical write down a column instead of along a row
     */
    public void setCells(String coordinate, List<String> values, boolean isVertical) {
        // An empty list writes nothing but still moves the pointer to the start cell.
        Sheet sheet = getSheet();
        ExcelCoordinate coord = new ExcelCoordinate(coordinate);

        int i = 0;
        for (String value : values) {
            // From B2 with three values: vertical writes B2, B3, B4; horizontal writes B2, C2, D2.
            int rowIndex = isVertical ? coord.getRowIndex() + i : coord.getRowIndex();
            int columnIndex = isVertical ? coord.getColumnIndex() : coord.getColumnIndex() + i;
            // A null cell makes setCellInner look up or create the row and the cell.
            setCellInner(sheet, rowIndex, columnIndex, null, value);
            i++;
        }
        // Each write moved the pointer, so it is reset here to the first cell of the run.
        setActiveCellInner(sheet, coord.getCoordinate());
    }

    /**
     * @param position of rows. By default the first choice
     * @return list of cell values
     */
    public List<String> getRow(ExcelRowPosition position) {
        return getRow(position, null, null);
    }

    /**
     * @param rowNum one-index
     * @return list of cell values
     */
    public List<String> getRow(long rowNum) {
        return getRow(rowNum, null, null);
    }

    /**
     * @param rowNum      one-index
     * @param columnStart column letter start
     * @param columnEnd   column letter end
     * @return list of cell values
     */
    public List<String> getRow(long rowNum, String columnStart, String columnEnd) {
        // Converts the one-based row number to an index, e.g. row 5 becomes index 4.
        return getRowInner(rowNum - 1, columnStart, columnEnd);
    }

    /**
     * @param position    of rows. By default the first choice
     * @param columnStart column letter start
     * @param columnEnd   column letter end
     * @return list of cell values
     */
    public List<String> getRow(ExcelRowPosition position, String columnStart, String columnEnd) {
        Sheet sheet = getSheet();

        return getRowInner(position.get(sheet), columnStart, columnEnd);
    }

    private List<String> getRowInner(long rowIndex, String columnStart, String columnEnd) {

        List<String> res = getRowAsList(rowIndex, columnStart, columnEnd);

        // The pointer goes to the start column of the row, or A when none is given, e.g. index 4
        // without a start gives A5.
        setActiveCellInner(getSheet(), (StringUtils.isBlank(columnStart) ? "A" : columnStart) + (rowIndex + 1));

        return res;
    }

    private List<String> getRowAsList(long rowIndex, String columnStart, String columnEnd) {
        List<String> res = new LinkedList<>();
        Sheet sheet = getSheet();
        // A missing row gives an empty list, not a list of blanks.
        Row row = sheet.getRow((int) rowIndex);
        if (row == null)
            return res;

        int start = getColumnStart(columnStart);
        // Without an end letter, reading stops at the row's last defined cell.
        int end = getColumnEnd(columnEnd, row);

        for (int i = start; i <= end; i++) {
            // Gaps inside the span come back as "".
            res.add(convertToString(getCellValue(row.getCell(i))));
        }
        return res;
    }

    /**
     * @param position of column. By default the first choice
     * @return list of cell values
     */
    public List<String> getColumn(ExcelColumnPosition position) {
        return getColumn(position, null, null);
    }

    /**
     * @param columnLetters A, B, C, D, Z, AA, AB and so on
     * @return list of cell values
     */
    public List<String> getColumn(String columnLetters) {
        return getColumn(columnLetters, null, null);
    }

    /**
     * @param position    position of column
     * @param rowNumStart start row, work as from-to
     * @param rowNumEnd   end row, work as from-to
     * @return list of cell values
     */
    public List<String> getColumn(ExcelColumnPosition position, Long rowNumStart, Long rowNumEnd) {
        Sheet sheet = getSheet();
        return getColumnInner(position.get(sheet), rowNumStart, rowNumEnd);
    }

    /**
     * @param columnLetters A, B, C, D, Z, AA, AB and so on
     * @param rowNumStart   start row, work as from-to
     * @param rowNumEnd     end row, work as from-to
     * @return list of cell values
     */
    public List<String> getColumn(String columnLetters, Long rowNumStart, Long rowNumEnd) {
        int columnIndex = CellReference.convertColStringToIndex(columnLetters);
        return getColumnInner(columnIndex, rowNumStart, rowNumEnd);
    }

    private List<String> getColumnInner(long columnIndex, Long rowNumStart, Long rowNumEnd) {
        Sheet sheet = getSheet();
        // Bounds are one-based and inclusive; null means the first or last row of the sheet. For
        // example, 2..4 reads indexes 1..3.
        long rowIndexStart = rowNumStart != null ? rowNumStart - 1 : 0;
        long rowIndexEnd = rowNumEnd != null ? rowNumEnd - 1 : sheet.getLastRowNum();

        List<String> res = new LinkedList<>();
        for (int i = (int) rowIndexStart; i <= rowIndexEnd; i++) {
            Row row = sheet.getRow(i);
            // Missing rows become "", so list positions stay aligned with row numbers.
            res.add(convertToString(getCellValue(row != null ? row.getCell((int) columnIndex) : null)));
        }

        // The pointer goes to the column's first requested row.
        setActiveCellInner(sheet, CellReference.convertNumToColString((int) columnIndex) + ((int) rowIndexStart + 1));

        return res;
    }

    /**
     * @param position of Delete cell. Similar to setCells
     */
    public void deleteCell(ExcelCellPosition position) {
        Sheet sheet = getSheet();
        Cell cell = getCellInner(position.row(sheet), position.column(sheet), sheet);
        // Deleting writes "" instead of removing the cell, and it creates the cell if it was
        // absent.
        setCellInner(sheet, position.row(sheet), position.column(sheet), cell, "");
    }

    /**
     * @param coordinate of Delete cell. Similar to setCells
     */
    public void deleteCell(String coordinate) {
        ExcelCoordinate coord = new ExcelCoordinate(coordinate);
        deleteCell(coord.getRowIndex(), coord.getColumnIndex());
    }

    /**
     * @param rowIndex    zero-index
     * @param columnIndex zero-index
     */
    public void deleteCell(long rowIndex, long columnIndex) {
        Sheet sheet = getSheet();
        Cell cell = getCellInner(rowIndex, columnIndex, sheet);
        setCellInner(sheet, rowIndex, columnIndex, cell, "");
    }

    /**
     * Lookup only: it never creates rows or cells, and returns null for either missing.
     */
    private Cell getCellInner(long row, long column, Sheet sheet) {
        Row rowObject = sheet.getRow((int) row);
        return rowObject != null ? rowObject.getCell((int) column) : null;
    }

    private void setCellInner(Sheet sheet, long row, long column, Cell cell, String value) {
        // Existing rows and cells are reused and only missing ones are created, so other cells in
        // the row keep their content.
        if (cell == null) {
            Row rowObject = sheet.getRow((int) row) != null ? sheet.getRow((int) row) : sheet.createRow((int) row);
            cell = rowObject.getCell((int) column) != null ? rowObject.getCell((int) column) : rowObject.createCell((int) column);
        }
        cell.setCellValue(value);
        // Every write moves the pointer onto the written cell.
        setActiveCellInner(sheet, cell.getAddress().formatAsString());

        // notify changes to formula evaluator
        formulaEvaluator.notifyUpdateCell(cell);
    }

    private void setCellInner(Sheet sheet, long row, long column, Cell cell, BigDecimal value) {
        if (cell == null) {
            Row rowObject = sheet.getRow((int) row) != null ? sheet.getRow((int) row) : sheet.createRow((int) row);
            cell = rowObject.getCell((int) column) != null ? rowObject.getCell((int) column) : rowObject.createCell((int) column);
        }
        // The value is stored as a double, so digits beyond double precision are lost.
        cell.setCellValue(value.doubleValue());
        setActiveCellInner(sheet, cell.getAddress().formatAsString());

        // notify changes to formula evaluator
        formulaEvaluator.notifyUpdateCell(cell);
    }

    /**
     * Every public operation passes through here, so position enums always see an active cell on
     * the active sheet.
     */
    public Sheet getSheet() {
        // default the active cell to A1 when none is set
        Sheet sheet = book.getSheetAt(book.getActiveSheetIndex());
        if (sheet.getActiveCell() == null) {
            setActiveCellInner(sheet, "A1");
        }
        return sheet;
    }

    private String convertToString(Object cellValue) {
        if (cellValue == null) {
            return "";
        }

        // a cell can be of DATE format, format it accordingly.
        if (cellValue instanceof Date) {
            // SimpleDateFormat holds mutable state, so a new one is built on each call instead of
            // being shared.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PARENT);
            return sdf.format(cellValue);
        }

        // Strings, booleans ("true"/"false") and the plain-number strings all pass through
        // toString().
        return cellValue.toString();
    }

    private Object getCellValue(Cell cell) {
        if (cell != null) {
            CellType cellType = cell.getCellType();
            return getCellValueAs(cell, cellType);
        }
        return null;
    }

    private Object getCellValueAs(Cell cell, CellType cellType) {
        if (cell != null && cellType != null) {
            switch (cellType) {
                case NUMERIC:
                    // Numeric cells with a date format return Date, which convertToString prints
                    // with DATE_TIME_PARENT.
                    if (DateUtil.isCellDateFormatted(cell)) {
                        return cell.getDateCellValue();
                    } else {
                        // Numbers become plain strings without exponent or trailing zeros, e.g.
                        // 3.0 gives "3" and 1.5E10 gives "15000000000".
                        return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
                    }
                case STRING:
                    return cell.getStringCellValue();
                case BOOLEAN:
                    return cell.getBooleanCellValue();
                case FORMULA:
                    // get the result after formula evaluation
                    CellType formulaResultType = formulaEvaluator.evaluateFormulaCell(cell);
                    return getCellValueAs(cell, formulaResultType);
                // Blank, error and any other cell types read as "".
                default:
                    return "";
            }
        }
        return null;
    }

    private int getColumnEnd(String columnEnd, Row row) {
        if (StringUtils.isNotBlank(columnEnd)) {
            return CellReference.convertColStringToIndex(columnEnd);
        } else {
            // getLastCellNum is one past the last cell and -1 for a row with no cells. That row
            // gives -2, so the read loop runs zero times.
            return row != null ? row.getLastCellNum() - 1 : 0;
        }
    }

    private int getColumnStart(String columnStart) {
        if (StringUtils.isNotBlank(columnStart)) {
            return CellReference.convertColStringToIndex(columnStart);
        } else {
            return 0;
        }
    }

    /**
     * @param coordinate for example: A1, B22 and so on
     */
    public void setActiveCell(String coordinate) {
        Sheet sheet = getSheet();
        ExcelCoordinate coord = new ExcelCoordinate(coordinate);
        setActiveCellInner(sheet, coord.getCoordinate());
    }

    /**
     * @param position of point
     */
    public void setActiveCell(ExcelCellPosition position) {
        Sheet sheet = getSheet();
        setActiveCellInner(sheet, position.coordinate(sheet));
    }

    /**
     * @return an active point
     */
    public String getActiveCell() {
        Sheet sheet = getSheet();
        // getSheet() has set an active cell, so this is not null.
        return sheet.getActiveCell().formatAsString();
    }

    /**
     * Get range of table
     *
     * @param coordinateFrom If the start value is empty, then the start point is the first cell of the top-left non-empty cell of the table
     * @param coordinateTo   If the end value is empty, then the end point is the last cell of the non-empty bottom-right cell of the table
     * @return potentially 2D table
     */
    public List<List<String>> getRange(String coordinateFrom, String coordinateTo) {
        Sheet sheet = getSheet();
        // Only null or "" fall back to the sheet bounds; whitespace is parsed as a coordinate.
        if (StringUtils.isEmpty(coordinateFrom)) {
            coordinateFrom = ExcelCoordinateUtil.getFirstNonEmptyTopLeftCell(sheet);
        }
        if (StringUtils.isEmpty(coordinateTo)) {
            coordinateTo = ExcelCoordinateUtil.getLastNonEmptyBottomRightCell(sheet);
        }
        ExcelRangeCoordinate rangeCoordinate = new ExcelRangeCoordinate(coordinateFrom, coordinateTo);

        // The pointer moves to the normalized start cell of the range.
        setActiveCellInner(sheet, rangeCoordinate.getNormalizeFrom().getCoordinate());

        return getRangeInner(rangeCoordinate.getNormalizeFrom(), rangeCoordinate.getNormalizeTo());
    }

    private List<List<String>> getRangeInner(ExcelCoordinate from, ExcelCoordinate to) {
        List<List<String>> range = new LinkedList<>();
        for (int rowIndex = from.getRowIndex(); rowIndex <= to.getRowIndex(); rowIndex++) {
            // Rows missing from the sheet add an empty inner list, so inner lists can be shorter
            // than the range width.
            List<String> row = getRowAsList(rowIndex, from.getColumnLetters(), to.getColumnLetters());
            range.add(row);
        }
        return range;
    }

    /**
     * Set range of table
     *
     * @param coordinateFrom If the start value is empty, then make the top-left first cell as a start point
     * @param coordinateTo   If the end value is empty, then it adjusts autamically to size of list
     * @param values         potentially 2D table
     */
    public void setRange(String coordinateFrom, String coordinateTo, List<List<String>> values) {
        Sheet sheet = getSheet();

        // A blank start means A1.
        if (StringUtils.isBlank(coordinateFrom)) {
            coordinateFrom = ExcelCoordinateUtil.getTopLeftCell();
        }
        if (StringUtils.isBlank(coordinateTo)) {
            // Without an end, the size comes from the row count and the first inner list's width
            // only. For example, from B2 with two rows of three values the end is D3.
            coordinateTo = adjustToTableSize(coordinateFrom, values);
        }

        ExcelRangeCoordinate rangeCoordinate = new ExcelRangeCoordinate(coordinateFrom, coordinateTo);
        // The values are written before the pointer is set, because each write moves the pointer.
        setRangeInner(rangeCoordinate.getNormalizeFrom(), rangeCoordinate.getNormalizeTo(), values);
        setActiveCellInner(sheet, rangeCoordinate.getNormalizeFrom().getCoordinate());
    }

    private void setRangeInner(ExcelCoordinate from, ExcelCoordinate to, List<List<String>> range) {

        int index = 0;
        for (int rowIndex = from.getRowIndex(); rowIndex <= to.getRowIndex(); rowIndex++) {
            // Range rows beyond the supplied values are blanked, and values beyond the range's
            // last row are ignored.
            if (index >= range.size()) {
                deleteCells(rowIndex, from, to);
            } else {
                List<String> row = range.get(index);
                setRow(rowIndex, from, to, row);
                index++;
            }
        }

    }

    private void setActiveCellInner(Sheet sheet, String cell) {
        // CellAddress parses the coordinate text; this is the point where the pointer actually
        // moves.
        sheet.setActiveCell(new CellAddress(cell));
    }

    private void deleteCells(long rowIndex, ExcelCoordinate from, ExcelCoordinate to) {
        for (int columnIndex = from.getColumnIndex(); columnIndex <= to.getColumnIndex(); columnIndex++) {
            deleteCell(rowIndex, columnIndex);
        }
    }

    private void setRow(long rowIndex, ExcelCoordinate from, ExcelCoordinate to, List<String> row) {
        Sheet sheet = getSheet();

        int index = 0;
        for (int columnIndex = from.getColumnIndex(); columnIndex <= to.getColumnIndex(); columnIndex++) {
            // Range columns beyond a row's values are blanked, and values past the range width are
            // dropped.
            if (index >= row.size()) {
                deleteCell(rowIndex, columnIndex);
            } else {
                String value = row.get(index);
                setCellInner(sheet, rowIndex, columnIndex, null, value);
                index++;
            }
        }
    }

    /**
     * Using to adjust range in writing mode
     * For example range (A1, null) will, we need to find out to cell address.
     * If list is {{1,2,3}} then to cell will be C1
     *
     * @param coordinateFrom a from cell address, Example: AA11 and so on
     * @param range          list of lists
     * @return the last position address in string. Example: AB12 and so on
     */
    public String adjustToTableSize(String coordinateFrom, List<List<String>> range) {
        // Null or empty data, or an empty first row, gives a one-cell range at the start.
        if (CollectionUtils.isEmpty(range) || CollectionUtils.isEmpty(range.get(0))) {
            return coordinateFrom;
        }
        int offsetY = range.size() - 1;
        int offsetX = range.get(0).size() - 1;

        ExcelCoordinate from = new ExcelCoordinate(coordinateFrom);
        // For example, from AA11 with two rows of two values the end is AB12.
        String toLetters = CellReference.convertNumToColString(from.getColumnIndex() + offsetX);
        int toRowNumber = from.getRowNumber() + offsetY;
        return toLetters + toRowNumber;
    }

}
