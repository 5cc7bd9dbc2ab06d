/*
 * Tests that SubModelIeTokenAnnotator turns each sub-model result span into per-token outcomes in
 * the B, I, E and S scheme, tagged with the model code and score. Tokens must exist first, so the
 * tokenizer is initialised and run before the annotator.
 */
package com.dorsadex.automl.annotator.ie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.automl.chunking.SubModelIeResult;
import com.dorsadex.nlp.automl.chunking.SubModelIeToken;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.TokenAnnotator;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Each token under a sub-model's IE result gets that model's BIESO outcome and score.
 */
class SubModelIeTokenJobTest {

    @Test
    void turnsSubModelResultsIntoTokenOutcomes() {
        String text = "Ship to New York City today";
        // Offsets 8 to 21 cover "New York City", 22 to 27 cover "today", and 12 to 16 cover
        // "York", which lies inside the city span.
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("d").text(text).fieldsInfo(List.of())
                .descriptors(List.of(
                        SubModelIeResult.descriptor().setModelCode("cities").setChunkType("city").setScore(0.8).setBegin(8).setEnd(21),
                        SubModelIeResult.descriptor().setModelCode("dates").setChunkType("date").setScore(0.6).setBegin(22).setEnd(27),
                        SubModelIeResult.descriptor().setModelCode("boroughs").setChunkType("borough").setScore(0.5).setBegin(12).setEnd(16)))
                .build();
        TokenAnnotator tokenizer = new TokenAnnotator();
        SubModelIeTokenAnnotator annotator = new SubModelIeTokenAnnotator();
        // Both components go through their init lifecycle before process is called; each gets an
        // empty parameter map.
        LifecycleEventExecutor.getInstance().executeInit(tokenizer, new HashMap<>());
        LifecycleEventExecutor.getInstance().executeInit(annotator, new HashMap<>());
        tokenizer.process(document);
        annotator.process(document);

        List<SubModelIeToken> all = document.findAll(SubModelIeToken.class);
        // a result overlapping another one's tokens keeps its own chunk type
        assertEquals(List.of("York:S-borough"), all.stream().filter(t -> t.getModelCode().equals("boroughs"))
                .map(t -> t.getText() + ":" + t.getOutcome()).collect(Collectors.toList()));
        // With the nested result removed, the remaining tokens come in text order across the two
        // outer results.
        List<SubModelIeToken> tokens = all.stream().filter(t -> !t.getModelCode().equals("boroughs")).collect(Collectors.toList());
        assertEquals(List.of("New", "York", "City", "today"), tokens.stream().map(Element::getText).collect(Collectors.toList()));
        assertEquals(List.of("B-city", "I-city", "E-city", "S-date"), tokens.stream().map(SubModelIeToken::getOutcome).collect(Collectors.toList()));
        assertEquals(List.of("cities", "cities", "cities", "dates"), tokens.stream().map(SubModelIeToken::getModelCode).collect(Collectors.toList()));
        // Each token carries its own result's score, so "today" gets 0.6 from the dates result.
        assertEquals(0.6, tokens.get(3).getScore());
    }
}
