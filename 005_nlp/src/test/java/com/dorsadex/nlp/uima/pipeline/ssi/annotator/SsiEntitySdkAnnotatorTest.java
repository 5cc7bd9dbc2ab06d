/*
 * Tests that the annotator, given the Line element type, finds settlement entities inside each
 * Line of a document and adds them as NamedEntity annotations. Its init lifecycle step is run
 * through LifecycleEventExecutor before process is called.
 */
package com.dorsadex.nlp.uima.pipeline.ssi.annotator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

class SsiEntitySdkAnnotatorTest {

    @Test
    void annotatesSettlementEntitiesOfEachElement() {
        String instruction = "Beneficiary: BARCLAYS BANK PLC, LONDON, BIC BARCGB22, account no: 12345678, GBP";
        // The Line starts after the 12 characters of "Settlement: " and covers the whole
        // instruction.
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("ssi").text("Settlement: " + instruction)
                .descriptors(List.of(Line.descriptor().setBegin(12).setEnd(12 + instruction.length()))).build();
        SsiEntitySdkAnnotator<Line> annotator = new SsiEntitySdkAnnotator<>(Line.class);

        LifecycleEventExecutor.getInstance().executeInit(annotator);
        annotator.process(document);

        // Each entity is printed as type, document offsets, score cut to an int and covered text,
        // then sorted so the order in which entities were added does not matter.
        List<String> entities = document.findAll(NamedEntity.class).stream()
                .map(e -> e.getType() + "[" + e.getBegin() + "," + e.getEnd() + "] " + (int) e.getScore() + " " + e.getText())
                .sorted().collect(Collectors.toList());
        // Offsets count from the start of the document, not the Line: BARCLAYS starts at 12 + 13
        // (the length of "Beneficiary: ") = 25. The same text can carry two types, as bank_name
        // and bic both start at 25 with different scores.
        assertEquals(List.of(
                "account_number[78,86] 90 12345678",
                "bank_name[25,42] 100 BARCLAYS BANK PLC",
                "bic[25,33] 80 BARCLAYS",
                "bic[56,64] 100 BARCGB22",
                "city[44,50] 100 LONDON",
                "dictionary_currency[88,91] 100 GBP"), entities);
    }
}
