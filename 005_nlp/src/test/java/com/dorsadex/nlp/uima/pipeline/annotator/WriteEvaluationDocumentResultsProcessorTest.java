/*
 * Tests that processing one classified document writes its evaluation result as JSON under
 * detailedResults, named after the document id, and appends a row of gold and extracted values to
 * outcomes.csv in a temporary results directory. The passing test runs the processor twice on the
 * same document. The JSON file must still hold one result while the CSV gains a row per run. The
 * failing test gives a document with no gold label and expects an SdkException before any CSV
 * exists.
 */
package com.dorsadex.nlp.uima.pipeline.annotator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorsadex.automl.statistics.pr.helper.JsonEvaluationFieldResultReader;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.document.AutoMLClassificationDocument;
import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;
import com.dorsadex.vds.sdk.api.nlp.model.Label;

class WriteEvaluationDocumentResultsProcessorTest {

    @TempDir
    Path results;

    /**
     * The id doc1 becomes the file name doc1.documentResult.json that the first test reads back.
     */
    private static AutoMLClassificationDocument document(Element.ElementDescriptor<?>... labels) {
        return new AutoMLClassificationDocument.Builder().id("doc1").text("some text").descriptors(List.of(labels)).build();
    }

    @Test
    void writesDocumentResultAndOutcomeRow() throws Exception {
        AutoMLClassificationDocument document = document(Label.descriptor().setName("negative").setScore(0.2),
                Label.descriptor().setName("positive").setScore(0.8), GoldLabel.descriptor().setName("negative"));
        // Gold elements are hidden in this mode, yet the gold value is still expected as negative,
        // so the processor must find gold labels whatever this setting says.
        DocumentMode mode = new DocumentMode().showGoldElements(false);
        document.setMode(mode);

        new WriteEvaluationDocumentResultsProcessor(results.toString(), "label", "fold0").process(document);
        new WriteEvaluationDocumentResultsProcessor(results.toString(), "label", "fold0").process(document);

        List<EvaluationFieldResult> written = new JsonEvaluationFieldResultReader().read(new String(Files.readAllBytes(
                results.resolve("detailedResults").resolve("doc1.documentResult.json")), StandardCharsets.UTF_8));
        assertEquals(1, written.size());
        EvaluationFieldResult result = written.get(0);
        assertEquals("label", result.getName());
        // The extracted value is expected to be the label scoring 0.8, not the one scoring 0.2.
        assertEquals("positive", result.getExtractedValue());
        assertEquals("negative", result.getGoldValue());
        assertEquals(0.8, result.getExtractedScore(), 1e-9);
        // Each row holds the gold value, then the extracted value, and ends in CRLF; one row is
        // appended per process call, so two runs give two identical rows.
        assertEquals("negative,positive\r\nnegative,positive\r\n",
                new String(Files.readAllBytes(results.resolve("outcomes.csv")), StandardCharsets.UTF_8));
        // After processing, the document must still hold this very DocumentMode instance.
        assertSame(mode, document.getMode());
    }

    @Test
    void documentWithoutGoldLabelFails() {
        AutoMLClassificationDocument document = document(Label.descriptor().setName("positive").setScore(0.8));

        SdkException e = assertThrows(SdkException.class,
                () -> new WriteEvaluationDocumentResultsProcessor(results.toString(), "label", "fold0").process(document));
        assertEquals("At least one gold label or label should present in document", e.getMessage());
        // The exception has to come before any outcome row is written, so the CSV file is never
        // created.
        assertFalse(Files.exists(results.resolve("outcomes.csv")));
    }
}
