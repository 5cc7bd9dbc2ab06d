/*
 * Checks features that relate tokens and lines to the named entities around them. Most assertions
 * use a small document built here: one table row of two cells, each aligned with a line and a
 * "block" tag, holding a three-token date and a one-token price. Lists come back in token order,
 * so each expected list records which of the seven tokens (Due, 10, Apr, 2018, Paid, $30.00, cash)
 * emit a feature. The distance test runs instead on the shared invoice.
 */
package com.dorsadex.nlp.uima.fe.ner;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.uima.fe.cell.tokenFEs.NerOnLeftOfTokenInRowFE;
import com.dorsadex.nlp.uima.fe.cell.tokenFEs.NerOnRightOfTokenInRowFE;
import com.dorsadex.nlp.uima.fe.cell.tokenFEs.TokenPositionInNerFE;
import com.dorsadex.nlp.uima.fe.token.DateTokensCountFE;
import com.dorsadex.nlp.uima.fe.token.DistanceToNearestNerTypeFE;
import com.dorsadex.nlp.uima.fe.token.IsBeginOfNamedEntityFE;
import com.dorsadex.nlp.uima.fe.token.IsDateInTopPercentOnPageFE;
import com.dorsadex.nlp.uima.fe.token.IsEndOfNamedEntityFE;
import com.dorsadex.nlp.uima.fe.token.IsMiddleOfNamedEntityFE;
import com.dorsadex.nlp.uima.fe.token.StringValueInNerTypeFE;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.Page;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Table;
import com.dorsadex.vds.sdk.api.nlp.model.Tag;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.entity;
import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.extract;
import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.tokenized;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Family 2: features relating an element to the named entities around it.
 */
class NamedEntityFeaturesTest {

    /**
     * One table row of two cells, each an OCR line and a layout block tag: a date in the first, a price in the
     * second.
     */
    private static final String TEXT = "Due 10 Apr 2018 Paid $30.00 cash";

    /**
     * Builds the row from the outside in (page, table, row, cells, lines, tags), then adds the two
     * entities and tokenizes the text.
     */
    private static AutoMLIeDocument document() {
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        descriptors.add(Page.descriptor().setPageIndex(0).setBegin(0).setEnd(TEXT.length()));
        descriptors.add(Table.descriptor().setBegin(0).setEnd(TEXT.length()));
        descriptors.add(Row.descriptor().setBegin(0).setEnd(TEXT.length()));
        // Cells and lines end at second - 1, so they leave out the space before "Paid", while the
        // block tags end at second and include it.
        int second = TEXT.indexOf("Paid");
        descriptors.add(Cell.descriptor().setRowIndex(0).setColumnIndex(0).setBegin(0).setEnd(second - 1));
        descriptors.add(Cell.descriptor().setRowIndex(0).setColumnIndex(1).setBegin(second).setEnd(TEXT.length()));
        descriptors.add(Line.descriptor().setLineIndex(0).setBegin(0).setEnd(second - 1));
        descriptors.add(Line.descriptor().setLineIndex(1).setBegin(second).setEnd(TEXT.length()));
        descriptors.add(Tag.descriptor().setName("block").setBegin(0).setEnd(second));
        descriptors.add(Tag.descriptor().setName("block").setBegin(second).setEnd(TEXT.length()));
        // The date spans three tokens (10, Apr, 2018) and the price spans one ($30.00), which the
        // B/I/E assertions below rely on.
        entity(descriptors, TEXT, "date", "10 Apr 2018");
        entity(descriptors, TEXT, "price", "$30.00");
        return tokenized(TEXT, descriptors);
    }

    /**
     * Each call rebuilds the document, so no state carries over between assertions.
     */
    private static List<String> tokens(FeatureExtractor<?> extractor) {
        return extract(document(), extractor, Token.class);
    }

    @Test
    void relatesTokensToNamedEntities() {
        // Begin and end each fire once per entity, and the one-token price is both. Only Apr lies
        // strictly inside an entity, so the middle marker fires once.
        assertEquals(Arrays.asList("B-NER_date", "B-NER_price"), tokens(new IsBeginOfNamedEntityFE<>()));
        assertEquals(Collections.singletonList("I-NER_date"), tokens(new IsMiddleOfNamedEntityFE<>()));
        assertEquals(Arrays.asList("E-NER_date", "E-NER_price"), tokens(new IsEndOfNamedEntityFE<>()));
        // The index counts tokens inside the entity: 0, 1 and 2 for the date, 0 for the price.
        assertEquals(Arrays.asList("TokenPositionInNer_date_0", "TokenPositionInNer_date_1", "TokenPositionInNer_date_2",
                "TokenPositionInNer_price_0"), tokens(new TokenPositionInNerFE<>()));
        assertEquals(Collections.singletonList("SVInNer_price"), tokens(new StringValueInNerTypeFE<>()));
        // The type is fixed to "price", so only the line "Paid $30.00 cash" can qualify, and the
        // feature is emitted once.
        assertEquals(Collections.singletonList("IsOnlyNerInF_price_Line"), tokens(new IsTheOnlyNerInFocusElementFE<>("price", Line.class)));
        // Four tokens emit the marker with a threshold of 10; the string carries no value.
        assertEquals(Arrays.asList("IsDInTP", "IsDInTP", "IsDInTP", "IsDInTP"), tokens(new IsDateInTopPercentOnPageFE<>(10)));
        // Apr, 2018, Paid, $30.00 see the date on their left, cash both entities
        assertEquals(Arrays.asList("NOLOTIR_date", "NOLOTIR_date", "NOLOTIR_date", "NOLOTIR_date", "NOLOTIR_date", "NOLOTIR_price"),
                tokens(new NerOnLeftOfTokenInRowFE<>()));
        // Due, 10 and Apr see both entities on their right, 2018 and Paid the price
        assertEquals(Arrays.asList("NerOnRightOfTokenInRow_date", "NerOnRightOfTokenInRow_price", "NerOnRightOfTokenInRow_date",
                "NerOnRightOfTokenInRow_price", "NerOnRightOfTokenInRow_date", "NerOnRightOfTokenInRow_price",
                "NerOnRightOfTokenInRow_price", "NerOnRightOfTokenInRow_price"), tokens(new NerOnRightOfTokenInRowFE<>()));
        // Only the three tokens of the second cell (Paid, $30.00, cash) have a previous cell on
        // the same line, and that cell covers the date.
        assertEquals(Arrays.asList("PCSLCN_date", "PCSLCN_date", "PCSLCN_date"), tokens(new PreviousCellSameLineCoveredNersFE<>()));
        // The block variant gives the same three results, because the blocks line up with the
        // cells.
        assertEquals(Arrays.asList("PBSLCN_date", "PBSLCN_date", "PBSLCN_date"), tokens(new PreviousBlockSameLineCoveredNersFE<>()));
        // On tokens only two features come out. On lines there are three, and the last carries the
        // is_last marker.
        assertEquals(Arrays.asList("named_entity_ann", "named_entity_is_last"), tokens(new NerCoveredByElementFE<>()));
        assertEquals(Arrays.asList("named_entity_ann", "named_entity_ann", "named_entity_is_last"),
                extract(document(), new NerCoveredByElementFE<>(), Line.class));
        // Only one line emits the count, and its value is 1.
        assertEquals(Collections.singletonList("DateTokensCount_1"), extract(document(), new DateTokensCountFE<>("date"), Line.class));
    }

    @Test
    void distanceIsToTheNearestEntityOfEachType() {
        // Filtering keeps only the price-type distances, one per invoice token, so the expected
        // list has 17 entries. The values appear rounded to four places, and an exact zero is
        // written as "0".
        List<String> priceDistances = extract(new DistanceToNearestNerTypeFE<>(), Token.class).stream()
                .filter(feature -> feature.startsWith("DisToNer_price"))
                .collect(Collectors.toList());

        // tokens of the invoice in order: the two prices are at distance 0, the tokens after the second one
        // measure to it
        assertEquals(Arrays.asList("DisToNer_price:0.5306", "DisToNer_price:0.4387", "DisToNer_price:0.3775",
                "DisToNer_price:0.3163", "DisToNer_price:0.2755", "DisToNer_price:0.2244", "DisToNer_price:0.1734",
                "DisToNer_price:0.1326", "DisToNer_price:0.0714", "DisToNer_price:0.0306", "DisToNer_price:0.0102",
                "DisToNer_price:0", "DisToNer_price:0.0102", "DisToNer_price:0.0102", "DisToNer_price:0",
                "DisToNer_price:0.0102", "DisToNer_price:0.0714"), priceDistances);
    }
}
