/*
 * Labels the first "Acme Corp Ltd" (offsets 0 to 13) as a company chunk with data value "ACME",
 * tokenizes the text, and runs the auto-tagging annotator in exact mode and then fuzzy mode. The
 * tagged chunks are written as JSON and their offsets are checked in the file. A second test
 * checks the Levenshtein search on matches that run past the end of the text.
 */
package com.dorsadex.vds.nlp.uima.annotator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.automl.autotagging.LevenshteinLinearProgrammingSearch;
import com.dorsadex.automl.autotagging.model.Match;
import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.automl.chunking.AutoTaggedChunk;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.annotator.ie.WriteAutoTaggingChunkProcessor;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.TokenAnnotator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Other occurrences of a labelled company name are tagged, exactly or fuzzily, and
 * their positions stored.
 */
class AutoTaggingJobTest {

    private static final String TEXT = "Acme Corp Ltd ships to Acme Corp Ltd, then Acme Cor Ltd and Acme Corp Ltdx.";

    /**
     * Builds a new document on each call, because processing adds chunks to it. The tokenizer must
     * be initialised before it processes.
     */
    private static AutoMLIeDocument document() {
        AutoMLIeDocument document = new AutoMLIeDocument.Builder()
                .id("in/invoice-7.html")
                .text(TEXT)
                .descriptors(List.of(Chunk.descriptor().setChunkType("company").setDataValue("ACME").setBegin(0).setEnd(13)))
                .fieldsInfo(List.of(new FieldInfo("company", false, FieldType.COMPANY_NAME)))
                .build();
        TokenAnnotator tokenizer = new TokenAnnotator();
        LifecycleEventExecutor.getInstance().executeInit(tokenizer, new HashMap<>());
        tokenizer.process(document);
        return document;
    }

    private static List<String> autoTagged(AutoMLIeDocument document) {
        // Each auto-tagged chunk must carry the labelled chunk's data value "ACME".
        return document.findAll(AutoTaggedChunk.class).stream()
                .peek(c -> assertEquals("ACME", c.getDataValue()))
                .map(Element::getText).collect(Collectors.toList());
    }

    @Test
    void tagsExactAndFuzzyOccurrencesAndStoresPositions(@TempDir Path dir) throws Exception {
        AutoMLIeDocument exact = document();
        // Only the second occurrence, at 23 to 36, is tagged. The labelled span itself is not
        // tagged again.
        new AutoTaggingAnnotator().process(exact);
        // Punctuation is ignored, partial tokens ("Ltdx") are not aligned.
        assertEquals(List.of("Acme Corp Ltd"), autoTagged(exact));
        // A plain chunk is added beside each auto-tagged one.
        assertEquals(2, exact.findAll(Chunk.class).size());

        AutoMLIeDocument fuzzy = document();
        // Fuzzy matching also accepts "Acme Cor Ltd" at 43, while "Ltdx" is still left out.
        new AutoTaggingAnnotator(true, false).process(fuzzy);
        assertEquals(List.of("Acme Corp Ltd", "Acme Cor Ltd"), autoTagged(fuzzy));

        // The file name is the last segment of the document id plus ".json". Offsets 23, 36 and 43
        // confirm where the two tags sit in the text.
        new WriteAutoTaggingChunkProcessor(dir.toString()).process(fuzzy);
        String json = Files.readString(dir.resolve("invoice-7.html.json"), StandardCharsets.UTF_8);
        assertTrue(json.contains("\"begin\":23") && json.contains("\"end\":36") && json.contains("\"begin\":43"), json);
    }

    @Test
    void linearSearchScoresMatchesRunningIntoTheTextEnd() {
        // "abc" at 4 to 7 matches "abcd" with a cost of 1 for the "d" that falls past the end of
        // the text. Likewise "abc" at 1 to 4 costs 2 against "abcde".
        assertEquals(List.of(new Match(4, 7, 1)), LevenshteinLinearProgrammingSearch.search("abcd", "xxxxabc", 1));
        assertEquals(List.of(new Match(1, 4, 2)), LevenshteinLinearProgrammingSearch.search("abcde", "zabc", 2));
    }
}
