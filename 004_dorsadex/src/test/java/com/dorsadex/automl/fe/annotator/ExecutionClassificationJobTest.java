/*
 * Trains a two-class LibLinear model on six tiny word-count documents, then runs the execution
 * processor on an unseen text and checks the labels it attaches. Training data goes from the
 * writer to JSON-to-LibLinear conversion, then training, then packaging. All of it happens in one
 * temp folder, which the execution processor later reads both as its language model folder and as
 * the place holding model.jar. Training and execution use the same word-count extractor setup, so
 * the feature names seen at execution match those the model learned.
 */
package com.dorsadex.automl.fe.annotator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.automl.util.FeatureExtractorTestRunner;
import com.dorsadex.document.AutoMLClassificationDocument;
import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.nlp.uima.fe.context.Context;
import com.dorsadex.nlp.uima.fe.context.CountContextFeatureExtractor;
import com.dorsadex.nlp.uima.fe.context.operation.Operations;
import com.dorsadex.nlp.uima.fe.token.LowerCaseFE;
import com.dorsadex.nlp.uima.liblinear.LibLinearStringOutcomeClassifierBuilder;
import com.dorsadex.vds.nlp.liblinear.ConvertJson2LibLinearProcessor;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Label;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A trained classification model labels a whole document, one label per class.
 */
class ExecutionClassificationJobTest {

    /**
     * Each row is {outcome, text}. Invoice rows share "due", "amount" and "invoice", and letter
     * rows share "dear", "thank" and "regards", so a run text containing amount, due and invoice
     * should lean to invoice.
     */
    private static final String[][] TRAINING = {
            {"invoice", "invoice number total amount due"}, {"invoice", "invoice date amount due tax"},
            {"invoice", "total due invoice payment"}, {"letter", "dear customer thank you"},
            {"letter", "dear sir kind regards"}, {"letter", "thank you kind regards"}};

    @TempDir
    Path folder;

    /**
     * Counts lower-cased token strings over every Token covered by the Content; for example "total
     * due invoice" gives one count each for total, due and invoice.
     */
    private static FeatureExtractor<Content> wordCounts() {
        return new CountContextFeatureExtractor.Builder<Content, Token>()
                .contextClass(Token.class)
                .featureExtractor(new LowerCaseFE<>())
                .addContext(new Context.Builder().operation(Operations.covered(Token.class)).build())
                .build();
    }

    /**
     * Builds an unlabelled document whose tokens are the whitespace-separated runs of the text,
     * with exclusive end offsets, so "dear sir" yields [0,4) and [5,8).
     */
    private static AutoMLClassificationDocument document(String id, String text) {
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        Matcher word = Pattern.compile("\\S+").matcher(text);
        while (word.find()) {
            descriptors.add(Token.descriptor().setBegin(word.start()).setEnd(word.end()));
        }
        return new AutoMLClassificationDocument.Builder().id(id).text(text).descriptors(descriptors).build();
    }

    @Test
    void executionAddsOneLabelPerClassWithTheBestOnTop() throws Exception {
        AutoMLUnifiedPerDocumentDataWriter writer = new AutoMLUnifiedPerDocumentDataWriter(folder.toFile());
        for (int i = 0; i < TRAINING.length; i++) {
            AutoMLClassificationDocument document = document("train" + i, TRAINING[i][1]);
            List<Feature> features = new ArrayList<>(FeatureExtractorTestRunner.extractFeatures(document, wordCounts(), Content.class));
            // startDocument and endDocument bracket each write so the instance is stored under
            // that document; the outcome comes from column 0 of the row.
            writer.startDocument(document);
            writer.write(new Instance<>(TRAINING[i][0], features));
            writer.endDocument(document);
        }
        // Turns the JSON instances written above into LibLinear input in the same folder; it has
        // to run before trainClassifier reads that folder.
        new ConvertJson2LibLinearProcessor.Builder().modelFolder(folder.toString()).build().process();
        LibLinearStringOutcomeClassifierBuilder builder = new LibLinearStringOutcomeClassifierBuilder();
        // In LibLinear, -s 0 selects L2-regularised logistic regression, which can give class
        // probabilities, and -c 10 sets the cost parameter.
        builder.trainClassifier(folder.toFile(), "-s", "0", "-c", "10");
        builder.packageClassifier(folder.toFile());

        ExecutionClassificationFeatureExtractionProcessor processor = new ExecutionClassificationFeatureExtractionProcessor.Builder()
                .classifierJarPath(folder.resolve("model.jar").toString())
                .featureExtractors(Collections.singletonList(wordCounts()))
                .languageModelFolder(folder.toString())
                .build();
        LifecycleEventExecutor.getInstance().executeInit(processor, new HashMap<>());
        AutoMLClassificationDocument document = document("run", "amount due on this invoice");
        processor.process(document);
        processor.destroy();

        // Labels are expected one per class in descending score, with scores summing to one, and
        // the top label covering the whole text from 0 to its length.
        List<Label> labels = document.findLabels();
        assertEquals("invoice,letter", labels.stream().map(Label::getName).collect(Collectors.joining(",")));
        assertEquals(1.0, labels.get(0).getScore() + labels.get(1).getScore(), 1e-6);
        assertEquals(0, labels.get(0).getBegin());
        assertEquals(document.getText().length(), labels.get(0).getEnd());
    }
}
