/*
 * Runs one information-extraction pipeline from start to end in main, with two helpers. The helper
 * document builds a labelled AutoMLIeDocument, and writeInstances drives a training feature
 * processor over a list of documents into one folder. The same sorted annotator list and the same
 * extractor list are used for the training documents, the held-out document and the new text, so
 * features are computed the same way in every step. Each processor goes through the shared
 * LifecycleEventExecutor's init before use, and most go through destroy after it. The model folder
 * filled by the conversion and training steps is read again by the run and scoring steps.
 */
package com.dorsadex.examples.dorsadex004;

import com.dorsadex.automl.statistics.pr.helper.JsonEvaluationFieldResultReader;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.automl.util.FeatureExtractorTestRunner;
import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.automl.chunking.AutoTaggedChunk;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.annotator.AnnotatorSorter;
import com.dorsadex.nlp.uima.annotator.ChunkingProcessor;
import com.dorsadex.nlp.uima.annotator.ExecutionIeFeatureExtractionProcessor;
import com.dorsadex.nlp.uima.annotator.TrainingIeFeatureExtractionProcessor;
import com.dorsadex.nlp.uima.annotator.ie.result.KeepOnlyHighestScoredModelResultChunksProcessor;
import com.dorsadex.nlp.uima.annotator.ie.result.PositionBasedWriteResultsProcessor;
import com.dorsadex.nlp.uima.annotator.ie.sequence.SequenceProcessProcessor;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.nlp.uima.fe.context.Context;
import com.dorsadex.nlp.uima.fe.context.ContextFeatureExtractor;
import com.dorsadex.nlp.uima.fe.context.operation.Operations;
import com.dorsadex.nlp.uima.fe.token.LowerCaseFE;
import com.dorsadex.nlp.uima.liblinear.LibLinearStringOutcomeClassifierBuilder;
import com.dorsadex.nlp.uima.liblinear.LibLinerClassifyProcessor;
import com.dorsadex.vds.nlp.liblinear.ConvertJson2LibLinearProcessor;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.nlp.uima.annotator.AutoTaggingAnnotator;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.TokenAnnotator;
import com.dorsadex.vds.sdk.nlp.component.fe.LowerCaseWordshapeFE;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Host for 004_dorsadex's IE side: builds documents with a labelled vendor name, tokenizes them and
 * auto-tags the vendor's other occurrences, extracts token features, writes the training instances,
 * converts them and trains a liblinear model, runs it on a new document, then scores a held-out
 * document's feature file, chunks the tags and writes its evaluation result.
 * Arguments (optional): a work folder (default: a new temporary folder), a text to run the model on.
 */
public class IeWalkExample {

    /** Text, labelled vendor; the last one is held out for the evaluation. */
    private static final String[][] DOCUMENTS = {
            {"Invoice from Acme Corp for Acme Corp services", "Acme Corp"},
            {"Bill issued by Globex Ltd to a customer of Globex Ltd", "Globex Ltd"},
            {"Receipt from Initech Inc thanks you", "Initech Inc"},
            {"Order placed with Umbrella Corp today", "Umbrella Corp"},
            {"Invoice from Wayne Corp for repairs", "Wayne Corp"}};

    /**
     * This is the only field in the walk. Its code names the gold chunks made in document and the
     * field the result writer reports. The same FieldInfo is the one the execution processor is
     * built for.
     */
    private static final FieldInfo VENDOR = new FieldInfo("vendor", false, FieldType.COMPANY_NAME);

    public static void main(String[] args) throws Exception {
        // A folder given as an argument is created with any missing parents.
        // Files.createDirectories does not fail when the folder already exists, so a second run
        // reuses it.
        Path work = args.length > 0 ? Files.createDirectories(Path.of(args[0])) : Files.createTempDirectory("ie-walk");
        LifecycleEventExecutor lifecycle = LifecycleEventExecutor.getInstance();

        // Tokens first, then the vendor's other occurrences
        List<Annotator<Document>> annotators = new AnnotatorSorter<>(List.<Annotator<Document>>of(
                new AutoTaggingAnnotator(), new TokenAnnotator())).sort();
        // Each annotator is initialised once, with an empty map and in the sorter's order, before
        // any document passes through it.
        for (Annotator<Document> annotator : annotators) {
            lifecycle.executeInit(annotator, new HashMap<>());
        }
        List<AutoMLIeDocument> documents = new ArrayList<>();
        // Ids come from the row index, doc0.txt to doc4.txt. doc4.txt later gives the name of the
        // held-out feature file, doc4.txt.fe.
        for (int i = 0; i < DOCUMENTS.length; i++) {
            AutoMLIeDocument document = document("doc" + i + ".txt", DOCUMENTS[i][0], DOCUMENTS[i][1]);
            for (Annotator<Document> annotator : annotators) {
                annotator.process(document);
            }
            // This prints each auto-tagged chunk with its begin offset. In doc0, for example, the
            // gold 'Acme Corp' begins at 13 and the second 'Acme Corp' begins at 27.
            System.out.println(document.getId() + ": auto-tagged " + document.findAll(AutoTaggedChunk.class).stream()
                    .map(c -> "'" + c.getText() + "' at " + c.getBegin()).collect(Collectors.toList()));
            documents.add(document);
        }
        // The last row, Wayne Corp, leaves the training list. It has already been tokenized and
        // auto-tagged like the others, so its features are written the same way.
        AutoMLIeDocument heldOut = documents.remove(documents.size() - 1);

        // The token's lower-case word shape and the word before it
        List<FeatureExtractor<?>> extractors = Arrays.asList(new LowerCaseWordshapeFE<Token>(),
                new ContextFeatureExtractor.Builder<Token, Token>().contextClass(Token.class).featureExtractor(new LowerCaseFE<>())
                        .addContext(new Context.Builder<Token, Token>().operation(Operations.previous(Token.class, 1)).build()).build());
        // Only feature names are printed, as a look at both extractors on doc0.txt before anything
        // is written.
        for (FeatureExtractor<?> extractor : extractors) {
            System.out.println(extractor.getClass().getSimpleName() + " on doc0.txt: " + FeatureExtractorTestRunner
                    .extractFeatures(documents.get(0), extractor, Token.class).stream().map(f -> f.getName()).collect(Collectors.toList()));
        }

        // One instance per token, BIESO outcomes from the vendor chunks; the held-out document apart
        Path features = work.resolve("features");
        Path testFeatures = work.resolve("test-features");
        // Training and test instances go to separate folders under work, so the conversion below
        // reads no held-out instance.
        writeInstances(extractors, documents, features);
        // The held-out document gets its own per-document file, doc4.txt.fe, in test-features. The
        // scoring step at the end reads that file.
        writeInstances(extractors, List.of(heldOut), testFeatures);

        // Convert, train and package
        File model = work.resolve("model").toFile();
        // The conversion reads the unified training file from the features folder and writes into
        // the model folder. trainClassifier and packageClassifier then work on that same folder,
        // so these three steps must run in this order.
        new ConvertJson2LibLinearProcessor.Builder().modelFolder(model.getPath())
                .featureSource(features.resolve(AutoMLUnifiedPerDocumentDataWriter.UNIFIED_TRAINING_FILE).toString()).build().process();
        LibLinearStringOutcomeClassifierBuilder builder = new LibLinearStringOutcomeClassifierBuilder();
        // These are liblinear's train options: solver 0 (L2-regularised logistic regression), cost
        // C of 10, and -q for quiet output.
        builder.trainClassifier(model, "-s", "0", "-c", "10", "-q");
        // The run step below reads model.jar from this folder, so it depends on the folder being
        // complete by the end of this step.
        builder.packageClassifier(model);

        // Run the model on a new document
        ExecutionIeFeatureExtractionProcessor<Content, Token, Chunk> execution =
                new ExecutionIeFeatureExtractionProcessor.Builder<>(Content.class, Token.class, Chunk.class)
                        .featureExtractors(new ArrayList<>(extractors))
                        .classifierJarPath(new File(model, "model.jar").getPath())
                        .fieldInfo(VENDOR)
                        .build();
        // The execution processor gets a new list holding the same extractors used for training,
        // so its features match the ones the model was trained on. It is initialised before its
        // single document and destroyed right after it.
        lifecycle.executeInit(execution, new HashMap<>());
        // A second argument replaces the default text. The vendor is null, so document adds no
        // gold chunk, and only fieldsInfo names the field to extract.
        AutoMLIeDocument document = document("new.txt", args.length > 1 ? args[1] : "Invoice from Hooli Corp for cloud services", null);
        // The same annotators run first, so the document has its tokens before execution.process
        // works on Token units.
        for (Annotator<Document> annotator : annotators) {
            annotator.process(document);
        }
        execution.process(document);
        lifecycle.executeDestroy(execution, new HashMap<>());
        System.out.println("run on: " + document.getText());
        for (Chunk chunk : document.findAll(Chunk.class)) {
            // The score is printed to three decimals, so 0.8765 shows as 0.877.
            System.out.printf("  %s '%s' at %d-%d, score %.3f%n", chunk.getChunkType(), chunk.getText(), chunk.getBegin(),
                    chunk.getEnd(), chunk.getScore());
        }

        // Score the held-out feature file, decode the tags, chunk, compare with the gold chunks
        File featureFile = testFeatures.resolve(heldOut.getId() + ".fe").toFile();
        // The id carries the absolute path of doc4.txt.fe, because none of the processors below is
        // given that file in any other way. The text is copied from the held-out document.
        AutoMLIeDocument scored = new AutoMLIeDocument.Builder().id(featureFile.getAbsolutePath()).text(heldOut.getText()).build();
        Path evaluation = work.resolve("evaluation");
        // Each processor runs init, process and destroy in turn on the one scored document. Each
        // later step therefore works on what the earlier ones left on it, and the list order must
        // be kept.
        for (AutoMLProcessor processor : List.of(new LibLinerClassifyProcessor(model.getPath(), true),
                new SequenceProcessProcessor(null), new ChunkingProcessor(null, "fold1"),
                new KeepOnlyHighestScoredModelResultChunksProcessor(), new PositionBasedWriteResultsProcessor.Builder()
                        .outputFolder(evaluation.toString()).fieldName(VENDOR.getCode()).foldName("fold1").build())) {
            lifecycle.executeInit(processor, new HashMap<>());
            processor.process(scored);
            lifecycle.executeDestroy(processor, new HashMap<>());
        }
        System.out.println("evaluated: " + heldOut.getText());
        // The result file is named after the feature file, for example
        // doc4.txt.fe.documentResult.json in the evaluation folder, and is read as UTF-8.
        String results = Files.readString(evaluation.resolve(featureFile.getName() + ".documentResult.json"), StandardCharsets.UTF_8);
        // Each EvaluationFieldResult read from the JSON is printed with the extracted value next
        // to the gold value.
        for (EvaluationFieldResult result : new JsonEvaluationFieldResultReader().read(results)) {
            System.out.printf("  extracted %s '%s' (score %.3f), gold %s '%s'%n", result.getExtracted(), result.getExtractedValue(),
                    result.getExtractedScore(), result.getGold(), result.getGoldValue());
        }
    }

    /**
     * The document always has VENDOR as its only field. When a vendor is given, one gold chunk of
     * VENDOR's code covers the vendor's first occurrence, found by indexOf. For example, 'Globex
     * Ltd' in doc1 begins at 15 and ends at 15 + 10 = 25.
     */
    private static AutoMLIeDocument document(String id, String text, String vendor) {
        AutoMLIeDocument.Builder builder = new AutoMLIeDocument.Builder().id(id).text(text).fieldsInfo(List.of(VENDOR));
        if (vendor != null) {
            int begin = text.indexOf(vendor);
            builder.descriptors(List.of(Chunk.descriptor().setChunkType(VENDOR.getCode()).setDataValue(vendor)
                    .setBegin(begin).setEnd(begin + vendor.length())));
        }
        return builder.build();
    }

    /**
     * A new training processor is built on each call, so each folder gets its own writer. The
     * processor is initialised, gets one process call per document in list order, and is destroyed
     * only after the last document.
     */
    private static void writeInstances(List<FeatureExtractor<?>> extractors, List<AutoMLIeDocument> documents, Path folder) {
        TrainingIeFeatureExtractionProcessor<Content, Token, Chunk> training =
                new TrainingIeFeatureExtractionProcessor.Builder<>(Content.class, Token.class, Chunk.class)
                        .featureExtractors(new ArrayList<>(extractors))
                        .writerClass(AutoMLUnifiedPerDocumentDataWriter.class)
                        .feOutputFolder(folder.toString())
                        .build();
        LifecycleEventExecutor.getInstance().executeInit(training, new HashMap<>());
        documents.forEach(training::process);
        LifecycleEventExecutor.getInstance().executeDestroy(training, new HashMap<>());
    }
}
