package com.dorsadex.nlp.uima.annotator.ie.result;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.automl.statistics.pr.helper.JsonEvaluationFieldResultReader;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.document.result.GoldChunk;
import com.dorsadex.document.result.ModelResult;
import com.dorsadex.document.result.ModelResultChunk;
import com.dorsadex.nlp.uima.annotator.ie.WriteOutcomeScoresProcessor;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Per-document evaluation results and per-token outcome scores written to files.
 */
class WriteResultsJobTest {

    private static final String TEXT = "From New York. to Paris via Rome";

    @TempDir
    Path folder;

    private static int at(String word) {
        return TEXT.indexOf(word);
    }

    private static AutoMLIeDocument document(String id) {
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        descriptors.add(ModelResultChunk.descriptor().setFoldName("f1").setBegin(at("New")).setEnd(at(" to"))
                .setChunkType("city").setDataValue("New York.").setScore(0.8));
        descriptors.add(ModelResultChunk.descriptor().setFoldName("f1").setBegin(at("Paris")).setEnd(at(" via"))
                .setChunkType("city").setDataValue("Paris").setScore(0.4));
        descriptors.add(GoldChunk.descriptor().setBegin(at("New")).setEnd(at(" to"))
                .setChunkType("city").setDataValue("new york").setScore(0));
        descriptors.add(GoldChunk.descriptor().setBegin(at("Rome")).setEnd(TEXT.length())
                .setChunkType("city").setDataValue("Rome").setScore(0));
        return new AutoMLIeDocument.Builder().id(id).text(TEXT).descriptors(descriptors).build();
    }

    private List<String> runAndRead(AutoMLProcessor processor) throws IOException {
        LifecycleEventExecutor.getInstance().executeInit(processor, new HashMap<>());
        processor.process(document("/features/doc1.fe"));
        String json = Files.readString(folder.resolve("doc1.fe.documentResult.json"), StandardCharsets.UTF_8);
        return new JsonEvaluationFieldResultReader().read(json).stream()
                .map(r -> r.getExtracted() + "/" + r.getGold() + "/" + r.getExtractedValue() + "/" + r.getExtractedScore())
                .sorted()
                .collect(Collectors.toList());
    }

    @Test
    void positionBasedResultsAreWrittenAsDocumentResultJson() throws IOException {
        List<String> results = runAndRead(new PositionBasedWriteResultsProcessor.Builder()
                .outputFolder(folder.toString()).fieldName("city").foldName("f1").build());

        assertEquals(Arrays.asList("O/city/null/-1.0", "city/O/Paris/0.4", "city/city/New York./0.8"), results);
    }

    @Test
    void valueBasedMatchingIgnoresCaseAndPunctuationWhenAsked() throws IOException {
        List<String> results = runAndRead(new ValueBasedWriteResultsProcessor.Builder()
                .isCaseSensitive(false).outputFolder(folder.toString()).fieldName("city").foldName("f1").build());

        assertEquals(Arrays.asList("O/city/null/-1.0", "city/O/Paris/0.4", "city/city/New York./0.8"), results);
    }

    @Test
    void outcomeScoresAreWrittenPerTokenWithLabelsInOneColumnOrder() throws IOException {
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        descriptors.add(ModelResult.descriptor().setClasses(Arrays.asList("O", "S-city")).setScores(Arrays.asList(0.9, 0.1))
                .setBegin(0).setEnd(4));
        descriptors.add(ModelResult.descriptor().setClasses(Arrays.asList("S-city", "O")).setScores(Arrays.asList(0.7, 0.3))
                .setBegin(at("Paris")).setEnd(at(" via")));
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("/features/doc2.fe").text(TEXT).descriptors(descriptors).build();

        new WriteOutcomeScoresProcessor(folder.resolve("scores").toString()).process(document);

        assertEquals(Arrays.asList("O,S-city", "0.9,0.1", "0.3,0.7"),
                Files.readAllLines(folder.resolve("scores").resolve("doc2.fe.csv"), StandardCharsets.UTF_8));
    }
}
