/*
 * Tests Excel against real workbooks that Apache POI writes into a temporary directory per test,
 * in both the xlsx and the legacy xls format. The workbook helper builds each fixture. The tests
 * then open it with Excel, read cells, rows, columns and ranges by address or by position relative
 * to the active cell, write, save and reopen to check that values and formulas persist. The
 * assertions fix the reader's conventions: values come back as strings, absent cells as empty
 * strings, and reads move the active cell.
 */
package com.dorsadex.rpa.internal.resources.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ExcelTest {

    @TempDir
    Path dir;

    /**
     * Writes a workbook whose first sheet holds the given rows; a null cell stays absent.
     */
    private String workbook(String name, Object[]... rows) throws IOException {
        // The file is created inside the per-test temporary directory, so tests cannot see each
        // other's workbooks.
        Path file = dir.resolve(name);
        // Names ending in xlsx get an XSSF workbook and all others an HSSF one, so "book.xls" is
        // written in the binary format.
        try (Workbook book = name.endsWith("xlsx") ? new XSSFWorkbook() : new HSSFWorkbook();
             OutputStream out = Files.newOutputStream(file)) {
            Sheet sheet = book.createSheet("Data");
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    Object value = rows[r][c];
                    // Numbers are stored as doubles, so the integer 3 is kept as 3.0; the reader
                    // still returns it as "3".
                    if (value instanceof Number) {
                        row.createCell(c).setCellValue(((Number) value).doubleValue());
                    } else if (value instanceof String && ((String) value).startsWith("=")) {
                        row.createCell(c).setCellFormula(((String) value).substring(1));
                    } else if (value != null) {
                        row.createCell(c).setCellValue((String) value);
                    }
                }
            }
            // A second, empty sheet gives the tests something to switch to by name and to come
            // back from by index.
            book.createSheet("Other");
            book.write(out);
        }
        return file.toString();
    }

    @ParameterizedTest
    @ValueSource(strings = {"book.xlsx", "book.xls"})
    void readsWritesAndSavesAWorkbook(String name) throws IOException {
        String path = workbook(name,
                new Object[]{"name", "qty"},
                new Object[]{"apple", 3},
                new Object[]{"pear", 1.5},
                new Object[]{null, "=SUM(B2:B3)"});

        Excel excel = new Excel(path);
        assertEquals("apple", excel.getCell("A2"));
        // Reading A2 moved the active cell there, so the relative reads below start from A2.
        assertEquals("A2", excel.getActiveCell());
        // The cell to the right of A2 is B2, which holds 3.
        assertEquals("3", excel.getCell(ExcelCellPosition.CELL_TO_THE_RIGHT));
        // B4 holds SUM(B2:B3), which evaluates to 3 + 1.5 = 4.5.
        assertEquals("4.5", excel.getCell("B4"));
        assertEquals(List.of("name", "qty"), excel.getRow(1));
        // NEXT follows row 1 just read, giving row 2.
        assertEquals(List.of("apple", "3"), excel.getRow(ExcelRowPosition.NEXT));
        // Row 4 has no A cell, so its first entry reads as an empty string.
        assertEquals(List.of("", "4.5"), excel.getRow(ExcelRowPosition.LAST));
        assertEquals(List.of("qty", "3", "1.5", "4.5"), excel.getColumn(ExcelColumnPosition.LAST));
        assertEquals(List.of("name", "apple", "pear", ""), excel.getColumn("A"));

        // Changing B3 to 2.5 makes the sum 3 + 2.5 = 5.5, which shows that formulas are evaluated
        // on read.
        excel.setCell("B3", new BigDecimal("2.5"));
        assertEquals("5.5", excel.getCell("B4"));
        excel.setCell("C2", "fresh");
        // D1 and D2 get "x" and "y"; the active cell ends at D1.
        excel.setCells("D1", List.of("x", "y"), true);
        assertEquals("D1", excel.getActiveCell());
        // The null end bound leaves the range open, and the 2x2 data fills F1:G2.
        excel.setRange("F1", null, List.of(List.of("1", "2"), List.of("3", "4")));
        assertEquals(List.of(List.of("1", "2"), List.of("3", "4")), excel.getRange("F1", "G2"));
        // A deleted cell reads back as an empty string.
        excel.deleteCell("F1");
        assertEquals("", excel.getCell("F1"));
        excel.setActiveCell("C3");
        assertEquals("C3", excel.getActiveCell());

        excel.switchSheet("Other");
        excel.setCell("A1", "other");
        assertThrows(ExcelNoSuchSheetNameException.class, () -> excel.switchSheet("Missing"));
        // Switches back to the first sheet by index before saving.
        excel.switchSheet(0);
        excel.save();
        excel.close();

        Excel reopened = new Excel(path);
        // Reading row 2 from B to D returns only those three columns.
        assertEquals(List.of("3", "fresh", "y"), reopened.getRow(2, "B", "D"));
        assertEquals("fresh", reopened.getCell("C2"));
        assertEquals("5.5", reopened.getCell("B4"));
        // Bounds given as G2 then F1 still come back as F1:G2 in top-left order; F1 was deleted,
        // so it reads as empty.
        assertEquals(List.of(List.of("", "2"), List.of("3", "4")), reopened.getRange("G2", "F1"));
        reopened.switchSheet("Other");
        assertEquals("other", reopened.getCell("A1"));
        reopened.close();
    }

    @Test
    void rangeWithoutBoundsCoversExactlyTheData() throws IOException {
        Excel oneRow = new Excel(workbook("one.xlsx", new Object[]{"a", "b", "c"}));
        // Empty bounds cover exactly the used cells, here one row of three.
        assertEquals(List.of(List.of("a", "b", "c")), oneRow.getRange("", ""));
        oneRow.close();

        Excel offset = new Excel(workbook("offset.xlsx",
                new Object[]{null, null, "c1", "d1"},
                new Object[]{null, null, "c2", "d2"}));
        // Null bounds skip the empty columns A and B, so the range starts at C1 and the read
        // leaves the active cell there.
        assertEquals(List.of(List.of("c1", "d1"), List.of("c2", "d2")), offset.getRange(null, null));
        assertEquals("C1", offset.getActiveCell());
        offset.close();

        // a row that exists without cells does not move the left edge
        Excel gap = new Excel(workbook("gap.xlsx", new Object[]{"a", "b"}, new Object[]{}, new Object[]{"c", "d"}));
        // Row index 1 is the empty row, so the data rows sit at 0 and 2.
        List<List<String>> range = gap.getRange("", "");
        assertEquals(List.of("a", "b"), range.get(0));
        assertEquals(List.of("c", "d"), range.get(2));
        gap.close();
    }

    @Test
    void rowAndColumnPositionsFollowThePointer() throws IOException {
        Excel excel = new Excel(workbook("pos.xlsx",
                new Object[]{"a1", "b1"},
                new Object[]{"a2", "b2", "c2"}));
        assertEquals(List.of("a1", "b1"), excel.getRow(ExcelRowPosition.PREVIOUS));
        // An empty start column means column A, so the row is a2, b2, c2, and subList(1, 3) picks
        // b2 and c2. The read leaves the pointer at A2, so CURRENT below returns row 2.
        assertEquals(List.of("b2", "c2"), excel.getRow(2, "", "C").subList(1, 3));
        assertEquals("A2", excel.getActiveCell());
        assertEquals(List.of("a2", "b2", "c2"), excel.getRow(ExcelRowPosition.CURRENT));

        excel.setActiveCell("B9");
        assertEquals(List.of("a1", "a2"), excel.getColumn(ExcelColumnPosition.LAST, 1L, 2L));
        excel.close();
    }

    @Test
    void rejectsAFileThatIsNoWorkbook() throws IOException {
        Path csv = Files.writeString(dir.resolve("data.csv"), "a,b");
        // A CSV file is no workbook, so the constructor throws ExcelFormatException.
        assertThrows(ExcelFormatException.class, () -> new Excel(csv.toString()));
    }
}
