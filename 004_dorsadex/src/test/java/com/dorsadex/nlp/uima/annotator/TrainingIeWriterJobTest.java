/*
 * Checks, through whole-file output, how TrainingIeFeatureExtractionProcessor writes IE training
 * data. Each test builds a processor, calls initialize, then process for each document, then
 * destroy. Each test then parses the per-document ".fe" files, one JSON instance per line, back
 * into UnifiedInstance objects. The invoice helper gives both tests the same two-page text with
 * one gold "total" chunk. This lets them compare outcomes, texts, offsets, features and
 * skipOnTrain flags token by token.
 */
package com.dorsadex.nlp.uima.annotator;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.nlp.uima.api.writer.UnifiedFeatureGsonFieldNamePolicy;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstance;
import com.dorsadex.nlp.uima.fe.token.LowerCaseFE;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Page;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.filter.SkipEqualToGoldValuesFilter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * IE training instances, one per focus token, written per document; element filters flag
 * tokens skipOnTrain; a document without focus elements gets one feature-less "O" instance.
 */
class TrainingIeWriterJobTest {

    /**
     * Page 0 is "Invoice total 12.50 paid 12.50" at [0,30) and page 1 is "Thank you" at [31,40).
     * The first "12.50" spans [14,19) and the second spans [25,30).
     */
    private static final String TEXT = "Invoice total 12.50 paid 12.50\nThank you";

    @TempDir
    File tmp;

    @Test
    void writesOneUnifiedInstancePerTokenWithFilterFlags() throws Exception {
        // Output file names are taken from the last path segment of the document id;
        // "in/invoice.json" becomes "invoice.json.fe".
        File out = new File(tmp, "fe");
        TrainingIeFeatureExtractionProcessor<Page, Token, Chunk> processor =
                new TrainingIeFeatureExtractionProcessor.Builder<>(Page.class, Token.class, Chunk.class)
                        .featureExtractors(new ArrayList<>(Collections.<FeatureExtractor<?>>singletonList(new LowerCaseFE<Token>())))
                        .writerClass(AutoMLUnifiedPerDocumentDataWriter.class)
                        .feOutputFolder(out.getPath())
                        .skipPagesWithoutGolds(true)
                        .removeDupValueTokens(true)
                        .build();
        processor.initialize();
        processor.process(invoice("in/invoice.json"));
        // A whitespace-only text has no words, so this document has no tokens and exercises the
        // no-focus-element case.
        processor.process(new AutoMLIeDocument.Builder().id("in/empty.json").text("   ").build());
        processor.destroy();

        List<UnifiedInstance> lines = read(new File(out, "invoice.json.fe"));
        // The gold chunk covers exactly one token, so BIESO marks it S-total and every other token
        // O.
        assertEquals(Arrays.asList("O", "O", "S-total", "O", "O", "O", "O"),
                lines.stream().map(UnifiedInstance::getOutcome).collect(Collectors.toList()));
        assertEquals(Arrays.asList("Invoice", "total", "12.50", "paid", "12.50", "Thank", "you"),
                lines.stream().map(UnifiedInstance::getText).collect(Collectors.toList()));
        // the second "12.50" repeats the gold value; page 2 has no gold
        assertEquals(Arrays.asList(null, null, null, null, true, true, true),
                lines.stream().map(UnifiedInstance::getSkipOnTrain).collect(Collectors.toList()));
        // The chunk descriptor sets no data value, yet the outcome value is "12.50", the text at
        // [14,19).
        UnifiedInstance gold = lines.get(2);
        assertEquals("12.50", gold.getOutcomeValue());
        assertEquals(14, gold.begin);
        assertEquals(19, gold.end);
        // LowerCaseFE is the only extractor configured, so the single feature is the lower-cased
        // token text.
        assertEquals(Collections.singletonList("LC=12.50"), gold.<Feature>getFeatures().stream().map(Feature::getName)
                .collect(Collectors.toList()));

        List<UnifiedInstance> empty = read(new File(out, "empty.json.fe"));
        assertEquals(1, empty.size());
        assertEquals("O", empty.get(0).getOutcome());
        assertTrue(empty.get(0).getFeatures().isEmpty());
        // unified.training lists the absolute path of each per-document file, one per line, in the
        // order the documents were processed.
        assertEquals(Arrays.asList(new File(out, "invoice.json.fe").getAbsolutePath(), new File(out, "empty.json.fe").getAbsolutePath()),
                Files.readAllLines(new File(out, "unified.training").toPath(), StandardCharsets.UTF_8));
    }

    @Test
    void hostFiltersApplyAndARepeatedDocumentIsSkippedOnTrain() throws Exception {
        File out = new File(tmp, "fe");
        // Unlike the first test, neither skipPagesWithoutGolds nor removeDupValueTokens is set, so
        // page 2 tokens stay unflagged here.
        TrainingIeFeatureExtractionProcessor<Page, Token, Chunk> processor =
                new TrainingIeFeatureExtractionProcessor.Builder<>(Page.class, Token.class, Chunk.class)
                        .featureExtractors(new ArrayList<>(Collections.<FeatureExtractor<?>>singletonList(new LowerCaseFE<Token>())))
                        .writerClass(AutoMLUnifiedPerDocumentDataWriter.class)
                        .feOutputFolder(out.getPath())
                        .elementFilters(Collections.singletonList(new SkipEqualToGoldValuesFilter<>(Token.class, Chunk.class)))
                        .ignoreSameDocument(true)
                        .build();
        processor.initialize();
        processor.process(invoice("in/first.json"));
        processor.process(invoice("in/again.json"));
        processor.destroy();

        // only the host's filter runs on the first document; the second repeats its gold "12.50" on page 1
        assertEquals(Arrays.asList(null, null, null, null, true, null, null),
                read(new File(out, "first.json.fe")).stream().map(UnifiedInstance::getSkipOnTrain).collect(Collectors.toList()));
        // In the repeated document every page-1 token is flagged, including the gold one, while
        // page 2 stays null as in the first document.
        assertEquals(Arrays.asList(true, true, true, true, true, null, null),
                read(new File(out, "again.json.fe")).stream().map(UnifiedInstance::getSkipOnTrain).collect(Collectors.toList()));
    }

    private static AutoMLIeDocument invoice(String id) {
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        int lineBreak = TEXT.indexOf('\n');
        // The page ends at the line break and the next page begins one character later, so the
        // newline itself belongs to no page.
        descriptors.add(Page.descriptor().setPageIndex(0).setBegin(0).setEnd(lineBreak));
        descriptors.add(Page.descriptor().setPageIndex(1).setBegin(lineBreak + 1).setEnd(TEXT.length()));
        Matcher word = Pattern.compile("\\S+").matcher(TEXT);
        while (word.find()) {
            descriptors.add(Token.descriptor().setBegin(word.start()).setEnd(word.end()));
        }
        // Offsets [14,19) are the first "12.50" in TEXT; the second occurrence at [25,30) is left
        // without a chunk.
        descriptors.add(Chunk.descriptor().setChunkType("total").setBegin(14).setEnd(19));
        return new AutoMLIeDocument.Builder().id(id).text(TEXT).descriptors(descriptors).build();
    }

    private static List<UnifiedInstance> read(File file) throws Exception {
        // Parses each line with the same Gson field-name policy the unified writer uses, so field
        // names map back onto UnifiedInstance.
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).stream()
                .map(line -> UnifiedFeatureGsonFieldNamePolicy.GSON.fromJson(line, UnifiedInstance.class))
                .collect(Collectors.toList());
    }
}
