/*
 * Checks the exact feature strings that the context extractors produce: plain context, count,
 * n-gram, skip-gram and n-gram window. Each context is built with Context.Builder from a single
 * operation and passed to an extractor builder together with a child feature extractor, whose
 * output is then prefixed with a code for that operation. Each test builds a document with
 * tokenized or table and runs one extractor over every element of a target class through extract.
 * It compares the result with a fixed list, so both the prefix spelling and the order of the
 * results are under test unless the list is sorted first.
 */
package com.dorsadex.nlp.uima.fe.context;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.uima.fe.context.operation.Operations;
import com.dorsadex.nlp.uima.fe.context.operation.cell.CellOperations;
import com.dorsadex.nlp.uima.fe.token.LowerCaseFE;
import com.dorsadex.nlp.uima.fe.token.NumberOfCharsFE;
import com.dorsadex.nlp.uima.fe.token.TokenCountFE;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.LayoutBlock;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.Page;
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
 * Family 4: context, n-gram and skip-gram windows over covered, covering, next, previous, line-neighbour and
 * cell-neighbour operations.
 */
class ContextFeaturesTest {

    /**
     * Splits into the three tokens Pay, the and total, which the assertions below refer to by
     * their lower-cased form.
     */
    private static final String TEXT = "Pay the total";

    /**
     * Wraps TEXT in a single Line that spans every character, builds a fresh document on each
     * call, and returns the features of all tokens in document order.
     */
    private static List<String> tokens(FeatureExtractor<?> extractor) {
        return extract(tokenized(TEXT, Collections.singletonList(Line.descriptor().setBegin(0).setEnd(TEXT.length()))),
                extractor, Token.class);
    }

    /**
     * Looks at up to two tokens back and yields the PR_0_2 prefix used by the plain, n-gram and
     * skip-gram assertions.
     */
    private static Context<Token, Token> previousTwo() {
        return new Context.Builder<Token, Token>().operation(Operations.previous(Token.class, 2)).build();
    }

    @Test
    void buildsContextFeaturesFromOperationChains() {
        // Looks at exactly one token forward, which gives the FL_0_1 prefix.
        Context<Token, Token> next = new Context.Builder<Token, Token>().operation(Operations.next(Token.class, 1)).build();
        // the index after the prefix counts from the nearest element
        List<String> window = tokens(new ContextFeatureExtractor.Builder<Token, Token>().contextClass(Token.class)
                .featureExtractor(new LowerCaseFE<>()).addContext(previousTwo()).addContext(next).build());
        // Sorted because two contexts over three tokens interleave their output. Traced: "the"
        // sees pay at previous index 0, and "total" sees the at index 0 and pay at index 1. Pay
        // has no previous token and total has no next token, so those slots add nothing.
        Collections.sort(window);
        assertEquals(Arrays.asList("CTX_FL_0_1_0_LC=the", "CTX_FL_0_1_0_LC=total", "CTX_PR_0_2_0_LC=pay", "CTX_PR_0_2_0_LC=the",
                "CTX_PR_0_2_1_LC=pay"), window);

        // "Pay" and "the" have 3 characters, "total" 5
        Context<Line, Token> lineTokens = new Context.Builder<Line, Token>().operation(Operations.covered(Token.class)).build();
        // Counts the lengths of the three covered tokens. Length 3 occurs twice and is written
        // with a ":2" suffix, while length 5 occurs once and carries no suffix.
        List<String> counts = extract(tokenized(TEXT, Collections.singletonList(Line.descriptor().setBegin(0).setEnd(TEXT.length()))),
                new CountContextFeatureExtractor.Builder<Line, Token>().contextClass(Token.class)
                        .featureExtractor(new NumberOfCharsFE<>()).addContext(lineTokens).build(), Line.class);
        // Sorting makes the comparison independent of the order in which the count features are
        // emitted.
        Collections.sort(counts);
        assertEquals(Arrays.asList("CNT_C_Token_NoC=3:2", "CNT_C_Token_NoC=5"), counts);

        // Unsorted, so this is document order. Pay has no previous token and emits nothing, "the"
        // gives the unigram pay, and "total" gives pay then the, joined in text order rather than
        // nearest-first.
        assertEquals(Arrays.asList("NG_PR_0_2_LC=pay=1.0", "NG_PR_0_2_LC=pay=1.0_LC=the=1.0"),
                tokens(new NgramContextFeatureExtractor.Builder<Token, Token>().contextClass(Token.class)
                        .featureExtractor(new LowerCaseFE<>()).addContext(previousTwo()).build()));

        // Traced per token: Pay, with both slots empty, yields only an out-of-bounds marker; "the"
        // pairs an out-of-bounds marker with pay; total joins pay and the.
        assertEquals(Arrays.asList("SG_PR_0_2_OOB1=1.0", "SG_PR_0_2_OOB2=1.0_LC=pay=1.0", "SG_PR_0_2_LC=pay=1.0_LC=the=1.0"),
                tokens(new SkipgramContextFeatureExtractor.Builder<Token, Token>().contextClass(Token.class)
                        .featureExtractor(new LowerCaseFE<>()).addContext(previousTwo()).build()));

        // The tokens covered by the line form the sequence that the window slides over.
        Context<Line, Token> covered = new Context.Builder<Line, Token>().operation(Operations.covered(Token.class)).build();
        // A window of 2 over the three tokens gives 3 - 2 + 1 = 2 windows, indexed 0 (pay, the)
        // and 1 (the, total).
        assertEquals(Arrays.asList("NGW_W2_C_Token_0_LC=pay=1.0_LC=the=1.0", "NGW_W2_C_Token_1_LC=the=1.0_LC=total=1.0"),
                extract(tokenized(TEXT, Collections.singletonList(Line.descriptor().setBegin(0).setEnd(TEXT.length()))),
                        new NgramWindowContextFeatureExtractor.Builder<Line, Token>().contextClass(Token.class)
                                .featureExtractor(new LowerCaseFE<>()).windowSize(2).addContext(covered).build(), Line.class));
    }

    @Test
    void findsNeighbourLinesSideBySideOnThePage() {
        // "Seller ACME" and "Buyer Bolt Co" share a band, "Notes" is below them
        String text = "Seller ACME\nBuyer Bolt Co\nNotes";
        // The page descriptor goes in first so that every line and layout block lies inside one
        // page span.
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        descriptors.add(Page.descriptor().setPageIndex(0).setBegin(0).setEnd(text.length()));
        // Each row is {top, bottom, left, right}, matching the setter order below. The first two
        // boxes overlap vertically (10-40 and 12-42) and sit side by side (right 200 before left
        // 400), while the third starts at top 100.
        int[][] boxes = {{10, 40, 20, 200}, {12, 42, 400, 600}, {100, 130, 20, 100}};
        int begin = 0;
        // Each line gets a layout block with the same character span, so the geometry of the block
        // stands for the line's position.
        for (int i = 0; i < boxes.length; i++) {
            // The last line has no trailing newline, so its end falls back to the text length.
            int end = text.indexOf('\n', begin) < 0 ? text.length() : text.indexOf('\n', begin);
            descriptors.add(Line.descriptor().setLineIndex(i).setBegin(begin).setEnd(end));
            descriptors.add(LayoutBlock.descriptor().setTop(boxes[i][0]).setBottom(boxes[i][1]).setLeft(boxes[i][2])
                    .setRight(boxes[i][3]).setBegin(begin).setEnd(end));
            // Adding 1 skips the newline so that the next line starts on its first character.
            begin = end + 1;
        }
        AutoMLIeDocument document = tokenized(text, descriptors);

        assertEquals(Arrays.asList("CTX_LNR_1_0_TokenCount=3", "CTX_LNL_1_0_TokenCount=2"),
                extract(document, new ContextFeatureExtractor.Builder<Line, Line>().contextClass(Line.class)
                        .featureExtractor(new TokenCountFE<>())
                        .addContext(new Context.Builder<Line, Line>().operation(Operations.rightLineNeighborByPosition(1)).build())
                        .addContext(new Context.Builder<Line, Line>().operation(Operations.leftLineNeighborByPosition(1)).build())
                        .build(), Line.class));
    }

    @Test
    void findsNeighbourCellsInTheTable() {
        // Left unsorted, so the order of cells and of their neighbour features is fixed. The value
        // "unit\nprice" shows that lower-casing keeps a newline inside a cell's text.
        List<String> features = extract(table(), new ContextFeatureExtractor.Builder<Cell, Cell>().contextClass(Cell.class)
                .featureExtractor(new LowerCaseFE<>())
                .addContext(new Context.Builder<Cell, Cell>().operation(CellOperations.neighborUpNonEmpty(1)).build())
                .addContext(new Context.Builder<Cell, Cell>().operation(CellOperations.neighborLeftNonEmpty(1)).build())
                .build(), Cell.class);

        // the prefix ends with the row and column of the neighbour; the empty last cell still has neighbours
        assertEquals(Arrays.asList("CTX_CNLNE_1_0_0_LC=item", "CTX_CNUNE_1_0_0_LC=item", "CTX_CNUNE_1_0_1_LC=unit\nprice",
                "CTX_CNLNE_1_1_0_LC=pen", "CTX_CNUNE_1_1_0_LC=pen", "CTX_CNUNE_1_1_1_LC=1,200.50", "CTX_CNLNE_1_2_0_LC=ink",
                "CTX_CNUNE_1_2_0_LC=ink", "CTX_CNUNE_1_2_1_LC=30.00", "CTX_CNLNE_1_3_0_LC=total"), features);
    }
}
