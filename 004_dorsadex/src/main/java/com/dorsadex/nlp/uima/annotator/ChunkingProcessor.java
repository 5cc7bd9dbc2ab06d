/*
 * Groups a document's per-token model results and gold outcomes into span chunks and adds those
 * chunks back to the document. initialize loads one chunking class by name and builds two
 * instances of it, one for model results and one for gold outcomes. process must only be called
 * after initialize. For each chunk, it joins the values of the covered elements and adds a
 * ModelResultChunk or a GoldChunk.
 */
package com.dorsadex.nlp.uima.annotator;

import com.dorsadex.document.result.AutoMLGoldChunk;
import com.dorsadex.document.result.AutoMLModelResultChunk;
import com.dorsadex.document.result.GoldChunk;
import com.dorsadex.document.result.GoldOutcome;
import com.dorsadex.document.result.ModelResult;
import com.dorsadex.document.result.ModelResultChunk;
import com.dorsadex.nlp.automl.chunking.AutoMLChunking;
import com.dorsadex.nlp.automl.chunking.AutoMLExpandableBiesoChunking;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Processor that groups model results and gold outcomes of a document into chunks.
 */
public class ChunkingProcessor implements AutoMLProcessor {

    /**
     * Used when the constructor receives a null chunking class name.
     */
    private static final String DEFAULT_CHUNKING_CLASS = AutoMLExpandableBiesoChunking.class.getName();

    private String chunkingClass;
    private String foldName;

    private AutoMLChunking<String, ModelResult, ModelResultChunk> modelResultChunking;
    private AutoMLChunking<String, GoldOutcome, GoldChunk> goldChunking;

    public ChunkingProcessor(final String chunkingClass, final String foldName) {
        this.chunkingClass = chunkingClass;
        this.foldName = foldName;
    }

    /**
     * Creates chunking.
     */
    @OnInit
    public void initialize() {
        try {
            // The class is looaded by its fully qualified name, so a wrong name fails here with
            // ClassNotFoundException, wrapped in SdkException.
            Class<?> clazz = Class.forName(chunkingClass != null ? chunkingClass : DEFAULT_CHUNKING_CLASS);

            // The same class is instantiated twice through its (Class, Class) constructor. Each
            // instance gets its element type and its chunk type.
            modelResultChunking = (AutoMLChunking<String, ModelResult, ModelResultChunk>) clazz
                    .getDeclaredConstructor(Class.class, Class.class)
                    .newInstance(ModelResult.class, AutoMLModelResultChunk.class);

            goldChunking = (AutoMLChunking<String, GoldOutcome, GoldChunk>) clazz
                    .getDeclaredConstructor(Class.class, Class.class)
                    .newInstance(GoldOutcome.class, AutoMLGoldChunk.class);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * Executes chunking on document.
     */
    @Override
    public void process(Document document) {
        // Model result chunks are added before gold chunks. Each kind reads only elements of its
        // own type.
        addModelResultChunks(document);
        addGoldChunks(document);
    }

    private void addGoldChunks(Document document) {
        List<GoldOutcome> goldOutcomes = document.findAll(GoldOutcome.class);
        // One label per element, in the same order as the elements. The chunking decides spans
        // from the element names.
        List<String> folds = goldOutcomes.stream().map(GoldOutcome::getName).collect(Collectors.toList());

        goldChunking.createChunks(document, goldOutcomes, folds).forEach(c -> {
            List<GoldOutcome> covered = document.findCovered(GoldOutcome.class, c);
            // A gold chunk keeps the chunking's own score. Its data value is the covered outcome
            // values joined by single spaces.
            document.add(GoldChunk.descriptor()
                    .setBegin(c.getBegin())
                    .setEnd(c.getEnd())
                    .setChunkType(c.getChunkType())
                    .setDataValue(covered.stream().map(GoldOutcome::getValue).collect(Collectors.joining(" ")))
                    .setScore(c.getScore()));
        });
    }

    private void addModelResultChunks(Document document) {
        List<ModelResult> modelResults = document.findAll(ModelResult.class);

        List<String> folds = modelResults.stream().map(ModelResult::getName).collect(Collectors.toList());

        modelResultChunking.createChunks(document, modelResults, folds).forEach(c -> {
            List<ModelResult> covered = document.findCovered(ModelResult.class, c);

            // The chunk score is the mean of the covered model result scores. For example, scores
            // 0.8 and 0.6 give 0.7. It is 0 when no result is covered.
            double average = covered.stream().mapToDouble(ModelResult::getScore).average().orElse(0);

            // Only model result chunks carry the fold name passed to the constructor.
            document.add(ModelResultChunk.descriptor()
                    .setFoldName(foldName)
                    .setBegin(c.getBegin())
                    .setEnd(c.getEnd())
                    .setChunkType(c.getChunkType())
                    .setDataValue(covered.stream().map(ModelResult::getValue).collect(Collectors.joining(" ")))
                    .setScore(average));
        });
    }

}
