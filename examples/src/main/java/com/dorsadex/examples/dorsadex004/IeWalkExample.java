package com.dorsadex.examples.dorsadex004;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.automl.chunking.AutoTaggedChunk;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.annotator.AnnotatorSorter;
import com.dorsadex.nlp.uima.annotator.ExecutionIeFeatureExtractionProcessor;
import com.dorsadex.nlp.uima.annotator.TrainingIeFeatureExtractionProcessor;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.nlp.uima.liblinear.LibLinearStringOutcomeClassifierBuilder;
import com.dorsadex.vds.nlp.liblinear.ConvertJson2LibLinearProcessor;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Host for 004_dorsadex's IE side: builds documents with a labelled vendor name, tokenizes them and
 * auto-tags the vendor's other occurrences, writes the token training features, trains a liblinear
 * model and runs it on a new document.
 * Argument (optional): a work folder (default: a new temporary folder).
 */
public class IeWalkExample {

    private static final String[][] TRAINING = {
            {"Invoice from Acme Corp for Acme Corp services", "Acme Corp"},
            {"Bill issued by Globex Ltd to a customer of Globex Ltd", "Globex Ltd"},
            {"Receipt: Initech Inc thanks you", "Initech Inc"},
            {"Order placed with Umbrella Corp today", "Umbrella Corp"}};

    private static final List<FieldInfo> FIELDS = List.of(new FieldInfo("vendor", false, FieldType.COMPANY_NAME));

    public static void main(String[] args) throws Exception {
        Path work = args.length > 0 ? Files.createDirectories(Path.of(args[0])) : Files.createTempDirectory("ie-walk");
        LifecycleEventExecutor lifecycle = LifecycleEventExecutor.getInstance();
        List<Annotator<Document>> annotators = new AnnotatorSorter<>(List.<Annotator<Document>>of(
                new AutoTaggingAnnotator(), new TokenAnnotator())).sort();
        for (Annotator<Document> annotator : annotators) {
            lifecycle.executeInit(annotator, new HashMap<>());
        }

        // Documents with the first vendor occurrence labelled; auto-tagging labels the others.
        List<AutoMLIeDocument> documents = new ArrayList<>();
        for (int i = 0; i < TRAINING.length; i++) {
            String text = TRAINING[i][0];
            int begin = text.indexOf(TRAINING[i][1]);
            AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("train" + i + ".txt").text(text).fieldsInfo(FIELDS)
                    .descriptors(List.of(Chunk.descriptor().setChunkType("vendor").setDataValue(TRAINING[i][1])
                            .setBegin(begin).setEnd(begin + TRAINING[i][1].length())))
                    .build();
            for (Annotator<Document> annotator : annotators) {
                annotator.process(document);
            }
            System.out.println(document.getId() + ": vendor also at " + document.findAll(AutoTaggedChunk.class).stream()
                    .map(c -> c.getBegin() + "-" + c.getEnd()).collect(Collectors.toList()));
            documents.add(document);
        }

        // D1: one training instance per token, BIESO outcomes from the vendor chunks
        List<FeatureExtractor<?>> extractors = List.of(new LowerCaseWordshapeFE<Token>());
        Path features = work.resolve("features");
        TrainingIeFeatureExtractionProcessor<Content, Token, Chunk> training =
                new TrainingIeFeatureExtractionProcessor.Builder<>(Content.class, Token.class, Chunk.class)
                        .featureExtractors(new ArrayList<>(extractors))
                        .writerClass(AutoMLUnifiedPerDocumentDataWriter.class)
                        .feOutputFolder(features.toString())
                        .build();
        lifecycle.executeInit(training, new HashMap<>());
        documents.forEach(training::process);
        lifecycle.executeDestroy(training, new HashMap<>());

        // D4 + D6: convert, train and package
        File model = work.resolve("model").toFile();
        new ConvertJson2LibLinearProcessor.Builder().modelFolder(model.getPath())
                .featureSource(features.resolve(AutoMLUnifiedPerDocumentDataWriter.UNIFIED_TRAINING_FILE).toString()).build().process();
        LibLinearStringOutcomeClassifierBuilder builder = new LibLinearStringOutcomeClassifierBuilder();
        builder.trainClassifier(model, "-s", "0", "-c", "10");
        builder.packageClassifier(model);

        // E1: run the model on a new document
        ExecutionIeFeatureExtractionProcessor<Content, Token, Chunk> execution =
                new ExecutionIeFeatureExtractionProcessor.Builder<>(Content.class, Token.class, Chunk.class)
                        .featureExtractors(new ArrayList<>(extractors))
                        .classifierJarPath(new File(model, "model.jar").getPath())
                        .fieldInfo(FIELDS.get(0))
                        .build();
        lifecycle.executeInit(execution, new HashMap<>());
        String text = args.length > 1 ? args[1] : "Invoice from Hooli Corp for cloud services";
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("new.txt").text(text).fieldsInfo(FIELDS).build();
        for (Annotator<Document> annotator : annotators) {
            annotator.process(document);
        }
        execution.process(document);
        lifecycle.executeDestroy(execution, new HashMap<>());

        System.out.println("document: " + text);
        for (Chunk chunk : document.findAll(Chunk.class)) {
            System.out.printf("%s '%s' at %d-%d, score %.3f%n", chunk.getChunkType(), chunk.getText(), chunk.getBegin(),
                    chunk.getEnd(), chunk.getScore());
        }
    }
}
