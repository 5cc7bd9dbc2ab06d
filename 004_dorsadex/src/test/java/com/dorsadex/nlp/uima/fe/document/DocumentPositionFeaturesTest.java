/*
 * Checks document, page, table and OCR position features, mostly on the shared invoice that the
 * one-argument extract runs over. Content-level extractors give one feature for the whole
 * document, and token-level ones give a list in token order. Some lists are cut with subList so
 * that only their leading entries are compared. The second test builds its own one-page document
 * with two layout blocks and no lines, to show how token OCR context crosses from one block into
 * the next.
 */
package com.dorsadex.nlp.uima.fe.document;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.uima.fe.onlinemodel.ColumnHeaderFE;
import com.dorsadex.nlp.uima.fe.onlinemodel.ContextDirection;
import com.dorsadex.nlp.uima.fe.onlinemodel.FirstLeftCellFE;
import com.dorsadex.nlp.uima.fe.onlinemodel.LineTokenOcrFE;
import com.dorsadex.nlp.uima.fe.onlinemodel.NearestLeftNonNumberCellFE;
import com.dorsadex.nlp.uima.fe.onlinemodel.NearestTopNonNumberCellFE;
import com.dorsadex.nlp.uima.fe.onlinemodel.PageNumberFE;
import com.dorsadex.nlp.uima.fe.sentence.DocumentTextLengthFE;
import com.dorsadex.nlp.uima.fe.sentence.IsAllTextCapitalizedInCoveringFE;
import com.dorsadex.nlp.uima.fe.token.NumberOfCharsFE;
import com.dorsadex.vds.nlp.uima.fe.sentence.position.IsNumberIncludedFE;
import com.dorsadex.vds.nlp.uima.fe.sentence.position.PositionInCoveringFE;
import com.dorsadex.vds.nlp.uima.fe.sentence.position.TopRightAbsolutePositionFE;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.LayoutBlock;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.Page;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.extract;
import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.tokenized;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Family 5: document, page and OCR position features, on the invoice (a page, five lines with layout blocks
 * and a table of three rows).
 */
class DocumentPositionFeaturesTest {

    @Test
    void describesTheDocumentAndThePositionOfElementsOnThePage() {
        // Each Content-level extractor here yields exactly one feature for the whole document.
        assertEquals(Collections.singletonList("numSeqTokens:98"), extract(new DocumentTextLengthFE<>(), Content.class));
        assertEquals(Collections.singletonList("pageNumber_0"), extract(new PageNumberFE<>(), Content.class));
        assertEquals(Collections.singletonList("MaxTableColumnsInDocument_3"), extract(new MaxTableColumnsInDocumentFE<>(), Content.class));
        // Counts the five lines that the invoice holds.
        assertEquals(Collections.singletonList("TotalNumberOfCoveredAnnotationsInDocument=5"),
                extract(new TotalNumberOfCoveredElementsFE<>(Line.class), Content.class));
        // 4 of the 17 tokens are numbers inside the table
        assertEquals(Collections.singletonList("InsideTableTokenCount_NUMERIC_RATIO_" + 4 / 17.0), extract(
                new InsideTableTokenCountFE<>(InsideTableTokenCountFE.TokenType.NUMERIC, InsideTableTokenCountFE.RatioType.RATIO),
                Content.class));
        // the composite starts its child, which reads each token's length with its position in its line
        assertEquals(Arrays.asList("DocPosIn_Token_Line_NumberOfCharsFE_NoC=7=0", "DocPosIn_Token_Line_NumberOfCharsFE_NoC=8=1"),
                extract(new DocumentPositionInCoveringFE<>(Token.class, Line.class, new NumberOfCharsFE<>()), Content.class).subList(0, 2));

        // Only three tokens emit this marker and the rest emit nothing, so nCopies pins down both
        // the count and the string.
        assertEquals(Collections.nCopies(3, "IsAllTextCapitalizedInCovering_Line"),
                extract(new IsAllTextCapitalizedInCoveringFE<>(Line.class), Token.class));
        // Only the first token's two features are compared, and both carry index 0 in their names.
        assertEquals(Arrays.asList("top0=10", "right0=575"), extract(new TopRightAbsolutePositionFE<>(), Token.class).subList(0, 2));
        // The first two tokens each emit a position and a size pair: the first sits at the
        // beginning of its line, the second in the middle, and both lines hold many tokens.
        assertEquals(Arrays.asList("pos_in_cell=begin", "cell_size=many", "pos_in_cell=middle", "cell_size=many"),
                extract(new PositionInCoveringFE<>(Line.class), Token.class).subList(0, 4));
        // Eight tokens emit the marker, and the string carries no value.
        assertEquals(Collections.nCopies(8, "IsNumberIncluded"), extract(new IsNumberIncludedFE<>(), Token.class));

        // the cells of the table, row by row: Item Qty Price / Pen 2 $1,200.50 / Ink 10 $30.00
        assertEquals(Arrays.asList("ColHead_HEADER_ITSELF", "ColHead_HEADER_ITSELF", "ColHead_HEADER_ITSELF", "ColHead_item",
                "ColHead_qty", "ColHead_price", "ColHead_item", "ColHead_qty", "ColHead_price"), extract(new ColumnHeaderFE<>(), Token.class));
        // Every token of a row reports that row's first cell, lower-cased, so each row's name
        // appears three times.
        assertEquals(Arrays.asList("LeftmostCell_item", "LeftmostCell_item", "LeftmostCell_item", "LeftmostCell_pen", "LeftmostCell_pen",
                "LeftmostCell_pen", "LeftmostCell_ink", "LeftmostCell_ink", "LeftmostCell_ink"), extract(new FirstLeftCellFE<>(), Token.class));
        // First-column cells have nothing to their left and give _EMPTY_. In the header, Qty sees
        // item and Price sees qty. In the data rows, the price skips the numeric quantity cell and
        // lands on the item, which is why "pen" and "ink" each appear twice.
        assertEquals(Arrays.asList("FirstLeftNonNumberCell__EMPTY_", "FirstLeftNonNumberCell_item", "FirstLeftNonNumberCell_qty",
                "FirstLeftNonNumberCell__EMPTY_", "FirstLeftNonNumberCell_pen", "FirstLeftNonNumberCell_pen",
                "FirstLeftNonNumberCell__EMPTY_", "FirstLeftNonNumberCell_ink", "FirstLeftNonNumberCell_ink"),
                extract(new NearestLeftNonNumberCellFE<>(), Token.class));
        // Header cells have nothing above them and give _EMPTY_. Row 1 sees the header directly.
        // In row 2, Ink sees pen, while 10 and $30.00 skip the numeric cells above them and reach
        // qty and price.
        assertEquals(Arrays.asList("FirstTopNonNumberCell__EMPTY_", "FirstTopNonNumberCell__EMPTY_", "FirstTopNonNumberCell__EMPTY_",
                "FirstTopNonNumberCell_item", "FirstTopNonNumberCell_qty", "FirstTopNonNumberCell_price", "FirstTopNonNumberCell_pen",
                "FirstTopNonNumberCell_qty", "FirstTopNonNumberCell_price"), extract(new NearestTopNonNumberCellFE<>(), Token.class));
    }

    @Test
    void ocrContextReadsTheNearestTokensFirstThenTheNeighbourBlock() {
        // "Total due 42" and, further right on the same band, "USD"
        String text = "Total due 42 USD";
        // There are no Line descriptors, only two vertically overlapping blocks: "Total due 42"
        // (0-12) and "USD" (13 to the end) further right.
        List<Element.ElementDescriptor> descriptors = Arrays.asList(
                Page.descriptor().setPageIndex(0).setBegin(0).setEnd(text.length()),
                LayoutBlock.descriptor().setTop(10).setBottom(40).setLeft(20).setRight(200).setBegin(0).setEnd(12),
                LayoutBlock.descriptor().setTop(12).setBottom(38).setLeft(400).setRight(450).setBegin(13).setEnd(text.length()));
        AutoMLIeDocument document = tokenized(text, descriptors);

        // Window 2 to the left, nearest first. Total emits nothing; due emits total; 42 emits due,
        // total and the pair due_total. USD, although it sits in the other block, reads 42 and due
        // from the block to its left.
        assertEquals(Arrays.asList("tokenOcr_LEFT_0=total", "tokenOcr_LEFT_0=due", "tokenOcr_LEFT_1=total", "tokenOcr_LEFT_0_1=due_total",
                        "tokenOcr_LEFT_0=42", "tokenOcr_LEFT_1=due", "tokenOcr_LEFT_0_1=42_due"),
                extract(document, new LineTokenOcrFE<>(2, ContextDirection.LEFT), Token.class));
        // To the right, due reads 42 and then usd across the block boundary. 42 has only usd left,
        // so it gets index 0 alone with no pair, and USD emits nothing.
        assertEquals(Arrays.asList("tokenOcr_RIGHT_0=due", "tokenOcr_RIGHT_1=42", "tokenOcr_RIGHT_0_1=due_42", "tokenOcr_RIGHT_0=42",
                        "tokenOcr_RIGHT_1=usd", "tokenOcr_RIGHT_0_1=42_usd", "tokenOcr_RIGHT_0=usd"),
                extract(document, new LineTokenOcrFE<>(2, ContextDirection.RIGHT), Token.class));
    }
}
