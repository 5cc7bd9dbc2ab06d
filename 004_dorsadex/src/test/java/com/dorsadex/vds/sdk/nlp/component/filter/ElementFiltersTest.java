/*
 * Builds one document from whitespace tokens, two lines, a gold "total" chunk on the first "25.50"
 * and a "date" entity on "now". Each training filter is then asked which tokens of a line it
 * keeps. Gold chunks, entity types, a window size and a shared set of gold texts already seen all
 * change the result.
 */
package com.dorsadex.vds.sdk.nlp.component.filter;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The rules of the training filters: which focus elements of a search element are kept.
 */
class ElementFiltersTest {

    /**
     * The first line runs from 0 to 34 and holds 7 tokens, among them two "25.50" of which only
     * the first (6 to 11) is gold. The second line, "no gold here", holds 3 tokens and no gold.
     */
    private static final String TEXT = "Total 25.50 due 25.50 and more now\nno gold here";

    private static Document document() {
        List<Element.ElementDescriptor> descriptors = new java.util.ArrayList<>(Arrays.asList(
                Line.descriptor().setBegin(0).setEnd(34), Line.descriptor().setBegin(35).setEnd(TEXT.length()),
                Chunk.descriptor().setBegin(6).setEnd(11).setChunkType("total"),
                NamedEntity.descriptor().setBegin(31).setEnd(34).setType("date")));
        // Tokens are runs of non-space characters, so "25.50" stays one token.
        java.util.regex.Matcher words = java.util.regex.Pattern.compile("\\S+").matcher(TEXT);
        while (words.find()) {
            descriptors.add(Token.descriptor().setBegin(words.start()).setEnd(words.end()));
        }
        return new AutoMLIeDocument.Builder().id("doc").text(TEXT).descriptors(descriptors).build();
    }

    private static List<String> texts(Collection<Token> tokens) {
        return tokens.stream().map(Element::getText).collect(Collectors.toList());
    }

    @Test
    void filtersKeepFocusElementsByGoldsAndNamedEntities() {
        Document document = document();
        List<Line> lines = document.findAll(Line.class);
        Line page = lines.get(0);

        assertEquals(7, new AutoMlKeepAllNegativeExamplesFilter<Line, Token>(Token.class, Chunk.class).filter(document, page).size());
        // The second "25.50" has the gold's text but is not the gold, so it is dropped, while the
        // gold token itself stays.
        assertEquals(Arrays.asList("Total", "25.50", "due", "and", "more", "now"),
                texts(new SkipEqualToGoldValuesFilter<Line, Token>(Token.class, Chunk.class).filter(document, page)));
        // A window of one token around the gold keeps "Total", "25.50" and "due", and a window
        // around the date entity keeps "more" and "now". "25.50" and "and" between them fall
        // outside both windows.
        assertEquals(Arrays.asList("Total", "25.50", "due", "more", "now"), texts(new UseElementsOnlyAroundGoldAndNerFilter<Line, Token>(
                Token.class, Chunk.class, 1, Collections.singleton("date")).filter(document, page)));
        // A null set of entity types leaves only the window around the gold.
        assertEquals(Arrays.asList("Total", "25.50", "due"), texts(new UseElementsOnlyAroundGoldAndNerFilter<Line, Token>(
                Token.class, Chunk.class, 1, null).filter(document, page)));

        IgnorePageWithoutGoldsFilter<Line, Token> pages = new IgnorePageWithoutGoldsFilter<>(Token.class, Chunk.class);
        assertEquals(7, pages.filter(document, page).size());
        // The second line has no gold, so every token is dropped.
        assertEquals(0, pages.filter(document, lines.get(1)).size());
    }

    @Test
    void documentWhoseGoldsWereAllSeenIsIgnored() {
        Document document = document();
        List<Line> lines = document.findAll(Line.class);
        HashSet<String> usedGolds = new HashSet<>();
        // usedGolds is read again on each call, so adding to it later changes what the same filter
        // returns.
        IgnoreSameDocumentFilter<Line, Token> filter = new IgnoreSameDocumentFilter<>(Token.class, Chunk.class, usedGolds);

        assertEquals(7, filter.filter(document, lines.get(0)).size());
        usedGolds.add("25.50");
        // Once "25.50" is recorded, the gold line yields nothing, yet the line without gold still
        // returns its 3 tokens.
        assertEquals(0, filter.filter(document, lines.get(0)).size());
        assertEquals(3, filter.filter(document, lines.get(1)).size());
    }
}
