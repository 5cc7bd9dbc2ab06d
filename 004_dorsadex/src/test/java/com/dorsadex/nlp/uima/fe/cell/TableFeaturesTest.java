/*
 * Tests table, cell, row, column, token, type and position feature extractors against one shared
 * scanned-table fixture, plus a hand-built document that holds two small tables. The cells and
 * tokens helpers run an extractor over table() and collect its feature strings for Cell or Token
 * elements in document order. Each assertion fixes the exact strings and their order, and uses
 * subList to check only a slice where the full list is long. Where a list is shorter than the
 * number of elements, the extractor emits nothing for the elements that fail its condition.
 */
package com.dorsadex.nlp.uima.fe.cell;

import com.dorsadex.nlp.uima.fe.cell.cellFEs.FirstLineRectangleFE;
import com.dorsadex.nlp.uima.fe.cell.cellFEs.LineCountInCellFE;
import com.dorsadex.nlp.uima.fe.cell.cellFEs.NumericLineCountInCellFE;
import com.dorsadex.nlp.uima.fe.cell.cellFEs.PreviousCellSameLineCoveredTokensFE;
import com.dorsadex.nlp.uima.fe.cell.charFEs.AreLastNCharNumbersFE;
import com.dorsadex.nlp.uima.fe.cell.charFEs.CharSeparatorPatternFE;
import com.dorsadex.nlp.uima.fe.cell.charFEs.FollowingNnonEmptyCharsFE;
import com.dorsadex.nlp.uima.fe.cell.columnFEs.CellColumnKeywordFE;
import com.dorsadex.nlp.uima.fe.cell.columnFEs.CellColumnNumToLastFE;
import com.dorsadex.nlp.uima.fe.cell.columnFEs.CellEmptyCellsCountInColumnFE;
import com.dorsadex.nlp.uima.fe.cell.columnFEs.NerCountPercentageInColumnFE;
import com.dorsadex.nlp.uima.fe.cell.lineFEs.IsFirstNumericLineInCellFE;
import com.dorsadex.nlp.uima.fe.cell.lineFEs.LineNumberInCellFE;
import com.dorsadex.nlp.uima.fe.cell.rowFEs.CellFirstRowSameColumnCoveredTokenFE;
import com.dorsadex.nlp.uima.fe.cell.rowFEs.CellIsLastColumnEmptyFE;
import com.dorsadex.nlp.uima.fe.cell.rowFEs.CellRowEmptyCellCountFE;
import com.dorsadex.nlp.uima.fe.cell.rowFEs.CellRowNumToLastFE;
import com.dorsadex.nlp.uima.fe.cell.tableFEs.CellTotalColumnsInTableFE;
import com.dorsadex.nlp.uima.fe.cell.tableFEs.MaxCellSizeInTableFE;
import com.dorsadex.nlp.uima.fe.cell.tokenFEs.CellFirstTwoTokensNoCaseFE;
import com.dorsadex.nlp.uima.fe.cell.tokenFEs.IsLargestPriceInColumnFE;
import com.dorsadex.nlp.uima.fe.cell.tokenFEs.IsLargestPriceInRowFE;
import com.dorsadex.nlp.uima.fe.cell.typeFEs.CellTypeCapitalizationOnlyFE;
import com.dorsadex.nlp.uima.fe.cell.typeFEs.CellTypeEmptyCellFE;
import com.dorsadex.nlp.uima.fe.cell.typeFEs.CellTypeNumberOnlyFE;
import com.dorsadex.vds.nlp.uima.fe.CellColumnPositionFE;
import com.dorsadex.vds.nlp.uima.fe.CellPositionInTableFE;
import com.dorsadex.vds.nlp.uima.fe.CellRowPositionFE;
import com.dorsadex.vds.nlp.uima.fe.CellSameLineKeywordsFE;
import com.dorsadex.vds.nlp.uima.fe.cell.row.CellIsLastRowFE;
import com.dorsadex.vds.nlp.uima.fe.cell.row.CellNotInHeaderFE;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Table;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.extract;
import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.table;
import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.tokenized;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Family 3: table and cell layout features over a scanned table
 * (cells: Item, Unit/Price, Pen, 1,200.50, Ink, 30.00, Total, empty).
 */
class TableFeaturesTest {

    /**
     * Features of every Cell of the shared fixture, in document order.
     */
    private static List<String> cells(FeatureExtractor<?> extractor) {
        return extract(table(), extractor, Cell.class);
    }

    /**
     * Features of every Token of the shared fixture, in document order.
     */
    private static List<String> tokens(FeatureExtractor<?> extractor) {
        return extract(table(), extractor, Token.class);
    }

    @Test
    void cellsTakeTheHeaderOfTheirOwnTable() {
        // two one-column tables, "Item" over "Pens" and "Name" over "Bobs"
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        // Builds two tables, at offsets 0 and 10, each spanning nine characters of
        // "Item\nPens\nName\nBobs".
        for (int begin = 0; begin < 20; begin += 10) {
            descriptors.add(Table.descriptor().setBegin(begin).setEnd(begin + 9));
            for (int row = 0; row < 2; row++) {
                // Rows are four characters long and start five apart, which skips the newline
                // after each word: "Item" is 0-4 and "Pens" is 5-9.
                int rowBegin = begin + 5 * row;
                descriptors.add(Row.descriptor().setBegin(rowBegin).setEnd(rowBegin + 4));
                // Each row holds a single cell in column 0, at row index 0 or 1.
                descriptors.add(Cell.descriptor().setRowIndex(row).setColumnIndex(0).setBegin(rowBegin).setEnd(rowBegin + 4));
            }
        }
        // The tokens of the second table take "Name", not "Item", so the header is looked up
        // within the token's own table. Header tokens also receive their own text.
        assertEquals(Arrays.asList("CFRSCCT_Item", "CFRSCCT_Item", "CFRSCCT_Name", "CFRSCCT_Name"),
                extract(tokenized("Item\nPens\nName\nBobs", descriptors), new CellFirstRowSameColumnCoveredTokenFE<>(), Token.class));
    }

    @Test
    void describesCellsByTheirPlaceInTheTable() {
        // cell
        assertEquals(Arrays.asList("LineCountInCell=1", "LineCountInCell=2", "LineCountInCell=1", "LineCountInCell=1",
                "LineCountInCell=1", "LineCountInCell=1", "LineCountInCell=1"), cells(new LineCountInCellFE<>()));
        // Only two cells yield a numeric line count.
        assertEquals(Arrays.asList("NumLineCountInCell=1", "NumLineCountInCell=1"), cells(new NumericLineCountInCellFE<>()));
        // One cell yields five rectangle features, so only the first five are checked.
        assertEquals(Arrays.asList("FirstLineRect_Base=0", "FirstLineRect_Left=20", "FirstLineRect_Right=80",
                "FirstLineRect_Top=10", "FirstLineRect_Bottom=40"), cells(new FirstLineRectangleFE<>()).subList(0, 5));
        // Three tokens have a filled cell to their left on the same line, and each takes that
        // cell's text.
        assertEquals(Arrays.asList("PCSLCT_Item", "PCSLCT_Pen", "PCSLCT_Ink"), tokens(new PreviousCellSameLineCoveredTokensFE<>()));
        // char
        assertEquals(Collections.singletonList("ChSepPtn_,=1,6"), cells(new CharSeparatorPatternFE<>(',')));
        // Each cell takes the first two non-empty characters of the next cell, so "Item" gets
        // "Un". The last two cells have no filled cell after them and yield nothing.
        assertEquals(Arrays.asList("FNnECh_2=Un", "FNnECh_2=Pe", "FNnECh_2=1,", "FNnECh_2=In", "FNnECh_2=30", "FNnECh_2=To"),
                cells(new FollowingNnonEmptyCharsFE<>(2)));
        // Two cells end with two digits.
        assertEquals(Arrays.asList("ALNChN_2", "ALNChN_2"), cells(new AreLastNCharNumbersFE<>(2)));
        // column
        assertEquals(Arrays.asList("ClClmnKwrd_price", "ClClmnKwrd_price", "ClClmnKwrd_price", "ClClmnKwrd_price"),
                cells(new CellColumnKeywordFE<>(Arrays.asList("Price", "Qty"))));
        // The value counts columns from the last: in a two-column table, column 0 gives 1 and
        // column 1 gives 0.
        assertEquals(Arrays.asList("CCNTLt=1", "CCNTLt=0", "CCNTLt=1", "CCNTLt=0", "CCNTLt=1", "CCNTLt=0", "CCNTLt=1", "CCNTLt=0"),
                cells(new CellColumnNumToLastFE<>()));
        // The feature is emitted for four cells of one column.
        assertEquals(Collections.nCopies(4, "EmptyCellCountGreaterEquals_1"), cells(new CellEmptyCellsCountInColumnFE<>()));
        assertEquals(Collections.nCopies(4, "NERCCper_price=50"), cells(new NerCountPercentageInColumnFE<>()));
        // line
        assertEquals(Arrays.asList("IsFirstNumLineInCell", "IsFirstNumLineInCell"), tokens(new IsFirstNumericLineInCellFE<>()));
        assertEquals(Arrays.asList("LineNumberInCell_1", "LineNumberInCell_1", "LineNumberInCell_2", "LineNumberInCell_1",
                "LineNumberInCell_1", "LineNumberInCell_1", "LineNumberInCell_1", "LineNumberInCell_1"), tokens(new LineNumberInCellFE<>()));
        // row
        assertEquals(Arrays.asList("CellRowNumToLast:3", "CellRowNumToLast:3", "CellRowNumToLast:2", "CellRowNumToLast:2",
                "CellRowNumToLast", "CellRowNumToLast", "CellRowNumToLast:0", "CellRowNumToLast:0"), cells(new CellRowNumToLastFE<>()));
        // Two cells are expected here, from the row whose last column is empty.
        assertEquals(Arrays.asList("EmptyLastColumnInRow", "EmptyLastColumnInRow"), cells(new CellIsLastColumnEmptyFE<>()));
        // Elements 6 and 7 are the two cells of the last row, and each counts one empty cell.
        assertEquals(Arrays.asList("CellRowEmptyCellCount=1", "CellRowEmptyCellCount=1"),
                cells(new CellRowEmptyCellCountFE<>()).subList(6, 8));
        // The header tokens take their own column's first-row text: "Price" is emitted before
        // "Unit" for the two-word header cell.
        assertEquals(Arrays.asList("CFRSCCT_Item", "CFRSCCT_Price", "CFRSCCT_Unit"), tokens(new CellFirstRowSameColumnCoveredTokenFE<>()).subList(0, 3));
        // table
        assertEquals(Collections.nCopies(8, "TotalColumnsInTable=2"), cells(new CellTotalColumnsInTableFE<>()));
        assertEquals(Collections.nCopies(8, "MaxCellSizeInTable=10"), cells(new MaxCellSizeInTableFE<>()));
        // token
        assertEquals(Collections.singletonList("IsLargestPriceInColumn"), tokens(new IsLargestPriceInColumnFE<>()));
        assertEquals(Arrays.asList("IsLargestPriceInRow", "IsLargestPriceInRow"), tokens(new IsLargestPriceInRowFE<>()));
        // The first two tokens of a cell are lower-cased and joined by an underscore, so the
        // two-word header gives "unit_price".
        assertEquals(Arrays.asList("FirstTwoCaseInsensitiveTokensInCell=item", "FirstTwoCaseInsensitiveTokensInCell=unit_price"),
                cells(new CellFirstTwoTokensNoCaseFE<>()).subList(0, 2));
        // type
        assertEquals(Collections.singletonList("EmpCll"), cells(new CellTypeEmptyCellFE<>()));
        assertEquals(Arrays.asList("NmbrCll", "NmbrCll"), cells(new CellTypeNumberOnlyFE<>()));
        assertEquals(Collections.nCopies(4, "CptlCll"), cells(new CellTypeCapitalizationOnlyFE<>()));
        // position
        assertEquals(Arrays.asList("ColumnNumberFE=0", "ColumnNumberFE=1", "ColumnNumberFE=1", "ColumnNumberFE=0",
                "ColumnNumberFE=1", "ColumnNumberFE=0", "ColumnNumberFE=1", "ColumnNumberFE=0"), tokens(new CellColumnPositionFE<>()));
        // The three header tokens share row 0.
        assertEquals(Arrays.asList("CellRowNum=0", "CellRowNum=0", "CellRowNum=0", "CellRowNum=1", "CellRowNum=1", "CellRowNum=2",
                "CellRowNum=2", "CellRowNum=3"), tokens(new CellRowPositionFE<>()));
        // Several features are emitted per token, so only the first three are checked.
        assertEquals(Arrays.asList("column_index=0", "next_token_ws=Xxxx", "column_count=2"), tokens(new CellPositionInTableFE<>()).subList(0, 3));
        // Only one token lies in the last row.
        assertEquals(Collections.singletonList("CellIsLastRow"), tokens(new CellIsLastRowFE<>()));
        // Five features: the eight tokens minus the three header tokens.
        assertEquals(Collections.nCopies(5, "cellNotInHeader"), tokens(new CellNotInHeaderFE<>()));
        // Keywords are matched ignoring case ("item", "PEN"), and the class of the same name in
        // the other package is expected to give the same two features.
        assertEquals(Arrays.asList("SLKwrd", "SLKwrd"), tokens(new CellSameLineKeywordsFE<>(Arrays.asList("item", "PEN"))));
        assertEquals(Arrays.asList("SLKwrd", "SLKwrd"),
                tokens(new com.dorsadex.vds.nlp.uima.fe.sentence.position.CellSameLineKeywordsFE<>(Arrays.asList("item", "PEN"))));
    }
}
