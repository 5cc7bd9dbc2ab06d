/*
 * Checks chunking in both directions. One test lays a tagged model result and a gold outcome over
 * every word and runs the chunking processor to group them into model and gold chunks. It then
 * keeps only the best-scored model chunk. The other test encodes a chunk that cuts through tokens
 * into BIESO outcomes and decodes an irregular outcome sequence back into chunks.
 */
package com.dorsadex.nlp.uima.annotator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.document.result.GoldChunk;
import com.dorsadex.document.result.GoldOutcome;
import com.dorsadex.document.result.ModelResult;
import com.dorsadex.document.result.ModelResultChunk;
import com.dorsadex.nlp.automl.chunking.AutoMLExpandableBiesoChunking;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.annotator.ie.result.KeepOnlyHighestScoredModelResultChunksProcessor;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Grouping decoded model results and gold outcomes into chunks, keeping the best model chunk.
 */
class ChunkingJobTest {

    private static final String TEXT = "Ship to New York or Paris";

    /**
     * Words with (model tag, model score, gold tag).
     */
    private static AutoMLIeDocument document() {
        // Each row holds word, model tag, model score and gold tag; model and gold tags agree, so
        // both chunk sets come out alike.
        String[][] words = {
                {"Ship", "O", "0.9", "O"}, {"to", "O", "0.9", "O"}, {"New", "B-city", "0.8", "B-city"},
                {"York", "E-city", "0.6", "E-city"}, {"or", "O", "0.9", "O"}, {"Paris", "S-city", "0.5", "S-city"}};
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        int begin = 0;
        for (String[] w : words) {
            // Offsets assume single spaces, matching TEXT: Ship 0-4, to 5-7, New 8-11, York 12-16,
            // or 17-19, Paris 20-25.
            int end = begin + w[0].length();
            descriptors.add(ModelResult.descriptor().setClasses(Arrays.asList(w[1])).setScores(Arrays.asList(Double.valueOf(w[2])))
                    .setValue(w[0]).setBegin(begin).setEnd(end));
            descriptors.add(GoldOutcome.descriptor().setName(w[3]).setValue(w[0]).setBegin(begin).setEnd(end));
            begin = end + 1;
        }
        return new AutoMLIeDocument.Builder().id("doc").text(TEXT).descriptors(descriptors).build();
    }

    @Test
    void chunkingProcessorBuildsModelAndGoldChunksAndKeepOnlyHighestLeavesTheBest() {
        AutoMLIeDocument document = document();
        // The second argument becomes each chunk's fold name, checked below.
        ChunkingProcessor chunking = new ChunkingProcessor(null, "fold1");
        LifecycleEventExecutor.getInstance().executeInit(chunking, new HashMap<>());

        chunking.process(document);

        List<ModelResultChunk> modelChunks = document.findAll(ModelResultChunk.class);
        // B-city then E-city joins New and York into one chunk, S-city makes Paris a chunk alone,
        // and O words join none.
        assertEquals(Arrays.asList("New York", "Paris"), modelChunks.stream().map(Chunk::getDataValue).collect(Collectors.toList()));
        // 0.7 is the mean of the word scores 0.8 and 0.6.
        assertEquals(0.7, modelChunks.get(0).getScore(), 1e-9);
        assertEquals("city", modelChunks.get(0).getChunkType());
        assertEquals("fold1", modelChunks.get(0).getFoldName());
        List<GoldChunk> goldChunks = document.findAll(GoldChunk.class);
        assertEquals(Arrays.asList("New York", "Paris"), goldChunks.stream().map(Chunk::getText).collect(Collectors.toList()));

        // New York at 0.7 beats Paris at 0.5, so only it stays; gold chunks are left as they are.
        new KeepOnlyHighestScoredModelResultChunksProcessor().process(document);

        assertEquals(Arrays.asList("New York"), document.findAll(ModelResultChunk.class).stream().map(Chunk::getText)
                .collect(Collectors.toList()));
        assertEquals(2, document.findAll(GoldChunk.class).size());
    }

    @Test
    void biesoOutcomesCountPartlyOverlappedTokensAndDecodingIsLenient() {
        String text = "at 10 Main St now";
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        // Offsets of "at", "10", "Main", "St" and "now".
        int[][] tokens = {{0, 2}, {3, 5}, {6, 10}, {11, 13}, {14, 17}};
        for (int[] t : tokens) {
            descriptors.add(Token.descriptor().setBegin(t[0]).setEnd(t[1]));
        }
        // the chunk starts inside "10" and ends inside "St"
        descriptors.add(Chunk.descriptor().setChunkType("street").setBegin(4).setEnd(12));
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("d").text(text).descriptors(descriptors).build();
        AutoMLExpandableBiesoChunking<Token, Chunk> chunking = new AutoMLExpandableBiesoChunking<>(Token.class, Chunk.class);
        List<Token> focus = document.findAll(Token.class);

        // A token counts toward the chunk when the chunk overlaps it at all, so "10" (3-5) opens
        // with B and "St" (11-13) closes with E, though the span 4-12 cuts both.
        assertEquals(Arrays.asList("O", "B-street", "I-street", "E-street", "O"),
                chunking.createOutcomes(document, focus, document.findAll(Chunk.class)));

        // a stray I opens a chunk, a type change closes one and opens the next, S stands alone
        List<Chunk> chunks = chunking.createChunks(document, focus, Arrays.asList("I-a", "E-a", "B-b", "I-c", "S-d"));
        // "I-a" starts a chunk at "at" that "E-a" ends at "10"; "I-c" after "B-b" closes "Main"
        // and opens "St", which "S-d" then ends.
        assertEquals(Arrays.asList("a:at 10", "b:Main", "c:St", "d:now"),
                chunks.stream().map(c -> c.getChunkType() + ":" + c.getText()).collect(Collectors.toList()));
    }
}
