/*
 * Pins down the query rules of the document model on the text "abc def ghi", whose words sit at
 * 0-3, 4-7 and 8-11. Each test builds a document from element descriptors and compares results by
 * their "begin-end" spans or their text. Together the tests fix several rules: how covered and
 * covering queries treat equal spans, the order results come back in, and that add and remove show
 * on the next query. They also fix that a mode can hide gold elements, how previous and next are
 * chosen, and how classification labels are ranked.
 */
package com.dorsadex.document;

import com.dorsadex.document.elements.AutoMLLabel;
import com.dorsadex.document.result.GoldOutcome;
import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.GoldField;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;
import com.dorsadex.vds.sdk.api.nlp.model.Label;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The query rules the components rely on.
 */
class DocumentRulesTest {

    private static final String TEXT = "abc def ghi";

    /**
     * Builds a document over the shared text from any mix of descriptors, wrapping the varargs
     * array as a list.
     */
    private static AutoMLIeDocument document(Element.ElementDescriptor<?>... descriptors) {
        return new AutoMLIeDocument.Builder().id("doc").text(TEXT).descriptors(Arrays.asList(descriptors)).build();
    }

    private static List<String> spans(Collection<? extends Element> elements) {
        return elements.stream().map(e -> e.getBegin() + "-" + e.getEnd()).collect(Collectors.toList());
    }

    @Test
    void coveredAndCoveringIncludeEqualSpansButNotTheElementItself() {
        AutoMLIeDocument document = document(Token.descriptor().setBegin(4).setEnd(7), Cell.descriptor().setBegin(4).setEnd(7),
                Cell.descriptor().setBegin(4).setEnd(11));
        Token token = document.findAll(Token.class).get(0);
        // findAll returns cells outermost first, so index 1 is the 4-7 cell, whose span equals the
        // token's.
        Cell cell = document.findAll(Cell.class).get(1);

        // A covered query includes elements whose span equals the covering one, so the 4-7 token
        // is found inside the 4-7 cell.
        assertEquals(Arrays.asList("def"), document.findCovered(Token.class, cell).stream().map(Element::getText)
                .collect(Collectors.toList()));
        assertEquals(Arrays.asList("4-11", "4-7"), spans(document.findCovering(Cell.class, token)));
        // The element used in the query never appears in its own result: only the wider 4-11 cell
        // covers the 4-7 cell, and the next line shows nothing is covered by it.
        assertEquals(Arrays.asList("4-11"), spans(document.findCovering(Cell.class, cell)));
        assertTrue(document.findCovered(Cell.class, cell).isEmpty());
        // The offset form takes a plain range, so there is no element to leave out.
        assertEquals(Arrays.asList("4-7"), spans(document.findCovered(Token.class, 0, 7)));
    }

    @Test
    void resultsAreInDocumentOrderOutermostFirst() {
        AutoMLIeDocument document = document(NamedEntity.descriptor().setBegin(4).setEnd(7).setType("inner"),
                NamedEntity.descriptor().setBegin(0).setEnd(7).setType("middle"),
                NamedEntity.descriptor().setBegin(8).setEnd(11),
                NamedEntity.descriptor().setBegin(0).setEnd(11).setType("outer"),
                NamedEntity.descriptor().setBegin(4).setEnd(7).setType("inner2"),
                Token.descriptor().setBegin(4).setEnd(7));
        Token token = document.findAll(Token.class).get(0);

        // Order is by begin ascending, then end descending, so 0-11 comes before 0-7; the two 4-7
        // entities keep the order they were given in.
        assertEquals(Arrays.asList("0-11", "0-7", "4-7", "4-7", "8-11"), spans(document.findAll(NamedEntity.class)));
        assertEquals(Arrays.asList("outer", "middle", "inner", "inner2"), document.findCovering(NamedEntity.class, token)
                .stream().map(NamedEntity::getType).collect(Collectors.toList()));
        // An element added later lands after existing ones with the same span, as inner3 follows
        // inner2 in the next query.
        document.add(NamedEntity.descriptor().setBegin(4).setEnd(7).setType("inner3"));
        // The range 0-7 takes in the 0-7 "middle" entity itself, while 0-11 and 8-11 lie outside
        // it.
        assertEquals(Arrays.asList("middle", "inner", "inner2", "inner3"), document.findCovered(NamedEntity.class, 0, 7)
                .stream().map(NamedEntity::getType).collect(Collectors.toList()));
    }

    @Test
    void findAllCoveredMapsEveryKeyAndAddIsVisibleAtOnce() {
        AutoMLIeDocument document = document(Line.descriptor().setBegin(0).setEnd(3), Line.descriptor().setBegin(3).setEnd(4),
                Token.descriptor().setBegin(0).setEnd(3));

        Map<Line, Collection<Token>> covered = document.findAllCovered(Line.class, Token.class);
        // Every key is mapped, even one that covers nothing: the 0-3 line holds one token and the
        // 3-4 line an empty collection, in document order.
        assertEquals(Arrays.asList(1, 0), covered.values().stream().map(Collection::size).collect(Collectors.toList()));
        Map<Token, Collection<Line>> covering = document.findAllCovering(Token.class, Line.class);
        // Only the 0-3 line covers the 0-3 token; the 3-4 line merely touches its end.
        assertEquals(Arrays.asList("0-3"), spans(covering.values().iterator().next()));

        document.add(Token.descriptor().setBegin(8).setEnd(11));
        List<Token> tokens = document.findAll(Token.class);
        assertEquals(Arrays.asList("0-3", "8-11"), spans(tokens));
        document.remove(tokens.get(0));
        assertEquals(Arrays.asList("8-11"), spans(document.findAll(Token.class)));
        // Exactly one Content element exists, though no Content descriptor was passed in.
        assertEquals(1, document.findAll(Content.class).size());
    }

    @Test
    void goldElementsAreHiddenByMode() {
        AutoMLIeDocument document = document(GoldField.descriptor().setBegin(0).setEnd(3).setName("total"),
                GoldLabel.descriptor().setBegin(0).setEnd(11).setName("invoice"),
                GoldOutcome.descriptor().setBegin(0).setEnd(3).setName("B-total"));
        assertEquals(1, document.findAll(GoldField.class).size());

        // With showGoldElements off, GoldField and GoldLabel queries come back empty by type and
        // by range, while GoldOutcome elements still show.
        document.setMode(new DocumentMode().readOnly(true).showGoldElements(false));

        assertTrue(document.findAll(GoldField.class).isEmpty());
        assertTrue(document.findAll(GoldLabel.class).isEmpty());
        assertTrue(document.findCovering(GoldLabel.class, 0, 3).isEmpty());
        assertEquals(1, document.findAll(GoldOutcome.class).size());
    }

    @Test
    void previousAndNextAreTheNearestInDocumentOrder() {
        AutoMLIeDocument document = document(Token.descriptor().setBegin(8).setEnd(11), Token.descriptor().setBegin(4).setEnd(7),
                Token.descriptor().setBegin(0).setEnd(3));
        // The descriptors were given in reverse, and findAll sorts them into abc, def, ghi.
        List<Token> tokens = document.findAll(Token.class);

        // Asking for up to five tokens before "ghi" returns the two that exist, in document order
        // rather than nearest first.
        assertEquals(Arrays.asList("abc", "def"), document.findPrevious(Token.class, tokens.get(2), 5).stream()
                .map(Element::getText).collect(Collectors.toList()));
        // With a limit of one, the nearest preceding token wins.
        assertEquals(Arrays.asList("def"), spansText(document.findPrevious(Token.class, tokens.get(2), 1)));
        assertEquals(Arrays.asList("def"), spansText(document.findNext(Token.class, tokens.get(0), 1)));
        // The last token has no next one, which gives an empty list.
        assertTrue(document.findNext(Token.class, tokens.get(2), 1).isEmpty());
    }

    private static List<String> spansText(List<Token> tokens) {
        return tokens.stream().map(Element::getText).collect(Collectors.toList());
    }

    @Test
    void labelsAreAutoMLLabelsHighestScoreFirst() {
        AutoMLClassificationDocument document = new AutoMLClassificationDocument.Builder().id("doc").text(TEXT)
                .descriptors(Arrays.asList(Label.descriptor().setBegin(0).setEnd(11).setName("a").setScore(0.2),
                        Label.descriptor().setBegin(0).setEnd(11).setName("b").setScore(0.7),
                        Label.descriptor().setBegin(0).setEnd(11).setName("c").setScore(0.1)))
                .build();

        List<Label> labels = document.findLabels();
        // Labels come back by score descending: b 0.7, a 0.2, c 0.1.
        assertEquals(Arrays.asList("b", "a", "c"), labels.stream().map(Label::getName).collect(Collectors.toList()));
        assertInstanceOf(AutoMLLabel.class, labels.get(0));
        // Elements hold a reference back to the very document instance they belong to.
        assertSame(document.findAll(Content.class).get(0).getDocument(), document);
    }
}
