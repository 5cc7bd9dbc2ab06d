/*
 * Takes one classification model from labelled CSV rows to an explained prediction, keeping every
 * file under a single work folder. Training rows are parsed lower-cased and tokenized, and one
 * word-shape count extractor writes their features. Those features are converted to liblinear
 * input, trained and packaged as model.jar, with feature and outcome statistics written beside it.
 * A new row then goes through the same parser configuration, tokenizer and extractor into the
 * execution processor, which prints its labels and attributes. Sharing `words`, `parser` and
 * `configuration` between the training and execution stages is what makes their features agree.
 */
package com.dorsadex.examples.dorsadex004;

import com.dorsadex.automl.explainer.FeatureStatistics;
import com.dorsadex.automl.fe.annotator.ExecutionClassificationFeatureExtractionProcessor;
import com.dorsadex.automl.fe.annotator.TrainingClassificationFeatureExtractionProcessor;
import com.dorsadex.automl.util.FeatureExtractorTestRunner;
import com.dorsadex.document.AutoMLClassificationDocument;
import com.dorsadex.nlp.automl.docparser.AutoMLClassificationDocumentParser;
import com.dorsadex.nlp.automl.docparser.AutoMLDocumentParser;
import com.dorsadex.nlp.automl.docparser.DocumentParserConfigurationData;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.nlp.uima.fe.context.Context;
import com.dorsadex.nlp.uima.fe.context.CountContextFeatureExtractor;
import com.dorsadex.nlp.uima.fe.context.operation.Operations;
import com.dorsadex.nlp.uima.liblinear.LibLinearStringOutcomeClassifierBuilder;
import com.dorsadex.nlp.uima.preprocessor.SpaceRemovingPreprocessor;
import com.dorsadex.nlp.uima.util.JsonSerializationUtil;
import com.dorsadex.vds.nlp.component.DocumentDefinition;
import com.dorsadex.vds.nlp.document.attribute.DocumentAttribute;
import com.dorsadex.vds.nlp.liblinear.ConvertJson2LibLinearProcessor;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;
import com.dorsadex.vds.sdk.api.nlp.model.Label;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.TokenAnnotator;
import com.dorsadex.vds.sdk.nlp.component.fe.LowerCaseWordshapeFE;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Host for 004_dorsadex's classification side: parses labelled documents (one CSV row each),
 * writes their training features, converts them and trains a liblinear model, then classifies a
 * new document and explains its label with LIME and per-feature liblinear scores.
 * Arguments (optional): a work folder (default: a new temporary folder), a CSV row to classify
 * (default: "the invoice is due").
 */
public class ClassificationWalkExample {

    /**
     * Each entry is one CSV row: the quoted text, then the label. Commas inside the quotes stay
     * part of the text. There are four rows for each of the two labels.
     */
    private static final String[] TRAINING = {
            "\"Invoice 113: total due 120.00 USD\",bill", "\"Please pay the invoice total now\",bill",
            "\"Amount due on invoice 7\",bill", "\"Invoice total, due today\",bill",
            "\"Hello dear friend, see you soon\",chat", "\"Hello there, my friend\",chat",
            "\"See you again friend\",chat", "\"Hello again, how are you\",chat"};

    public static void main(String[] args) throws Exception {
        // A given folder is created if missing, and any existing content is kept. Otherwise a new
        // temporary folder is used, which this code never deletes.
        Path work = args.length > 0 ? Files.createDirectories(Path.of(args[0])) : Files.createTempDirectory("classification-walk");
        LifecycleEventExecutor lifecycle = LifecycleEventExecutor.getInstance();
        TokenAnnotator tokenizer = new TokenAnnotator();
        // One tokenizer is initialised once and reused for the training documents and the new one.
        lifecycle.executeInit(tokenizer, new HashMap<>());

        // Parse the training documents; the gold label is the second CSV column
        AutoMLDocumentParser parser = new AutoMLClassificationDocumentParser.Builder().setLowerCase(true).createGolds().build();
        // The same configuration, with its SpaceRemovingPreprocessor, is reused at the
        // classification step so that both stages see the text alike.
        DocumentParserConfigurationData configuration = new DocumentParserConfigurationData.Builder()
                .preProcessors(List.of(new SpaceRemovingPreprocessor())).build();
        List<Document> documents = new ArrayList<>();
        for (int i = 0; i < TRAINING.length; i++) {
            // Each row becomes a document named doc0.csv, doc1.csv and so on.
            Document document = parser.process(new DocumentDefinition("doc" + i + ".csv", TRAINING[i], null), configuration);
            // Tokens must exist before features are extracted, because the extractor counts over
            // Token contexts.
            tokenizer.process(document);
            documents.add(document);
            // get(0) requires every parsed training row to carry a gold label. A row without one
            // throws IndexOutOfBoundsException here.
            System.out.println("parsed " + document.getId() + ": '" + document.getText() + "', gold "
                    + document.findAll(GoldLabel.class).get(0).getName());
        }

        // Training features of one extractor (counts of the lower-case word shapes of the tokens)
        FeatureExtractor<Content> words = new CountContextFeatureExtractor.Builder<Content, Token>()
                .contextClass(Token.class)
                .featureExtractor(new LowerCaseWordshapeFE())
                .addContext(new Context.Builder().operation(Operations.covered(Token.class)).build())
                .build();
        Path features = work.resolve("features");
        // The unified per-document writer puts its output under `features`. The conversion step
        // later reads UNIFIED_TRAINING_FILE from that folder.
        TrainingClassificationFeatureExtractionProcessor training = new TrainingClassificationFeatureExtractionProcessor.Builder()
                .writerClass(AutoMLUnifiedPerDocumentDataWriter.class)
                .resultsFolder(features.toString())
                .featureExtractors(List.of(words))
                .languageModelFolder(work.toString())
                .build();
        // The processor goes through init, then process for each document, then destroy. The
        // conversion at the next step reads the features only after destroy has run.
        lifecycle.executeInit(training, new HashMap<>());
        documents.forEach(training::process);
        lifecycle.executeDestroy(training, new HashMap<>());

        // Convert to liblinear input, train and package the model jar
        File model = work.resolve("model").toFile();
        // Reads the unified training file and writes the liblinear input into the model folder.
        new ConvertJson2LibLinearProcessor.Builder().modelFolder(model.getPath())
                .featureSource(features.resolve(AutoMLUnifiedPerDocumentDataWriter.UNIFIED_TRAINING_FILE).toString()).build().process();
        LibLinearStringOutcomeClassifierBuilder builder = new LibLinearStringOutcomeClassifierBuilder();
        // These are liblinear options: -s 0 is L2-regularised logistic regression, -c 10 is the
        // cost and -q turns off progress output.
        builder.trainClassifier(model, "-s", "0", "-c", "10", "-q");
        // Puts model.jar into the model folder, which the execution processor loads later.
        builder.packageClassifier(model);

        // The statistics LIME samples from, written beside the model jar
        Map<String, FeatureStatistics> statistics = new LinkedHashMap<>();
        // Counts documents per gold label; the training set gives bill=4 and chat=4.
        Map<String, Integer> outcomes = new HashMap<>();
        for (Document document : documents) {
            // Runs the same `words` extractor again so the statistic names match the trained
            // feature names. computeIfAbsent makes one FeatureStatistics per name, and observe
            // records each occurrence; the LinkedHashMap keeps names in first-seen order.
            for (Feature feature : FeatureExtractorTestRunner.extractFeatures(document, words, Content.class)) {
                statistics.computeIfAbsent(feature.getName(), FeatureStatistics::new).observe(feature);
            }
            outcomes.merge(document.findAll(GoldLabel.class).get(0).getName(), 1, Integer::sum);
        }
        // Both statistics files go into the model folder, next to model.jar.
        JsonSerializationUtil.writeObject(new File(model, "feature-statistics.json"), new ArrayList<>(statistics.values()));
        JsonSerializationUtil.writeObject(new File(model, "outcome-statistics.json"), outcomes);

        // Classify a new document, with explanations
        ExecutionClassificationFeatureExtractionProcessor execution = new ExecutionClassificationFeatureExtractionProcessor.Builder()
                .classifierJarPath(new File(model, "model.jar").getPath())
                .needToNormalizeScore(true)
                .featureExtractors(List.of(words))
                .languageModelFolder(work.toString())
                .enableFeatureImportance(true)
                .build();
        // The execution processor needs init before process and destroy after it, just like the
        // training processor.
        lifecycle.executeInit(execution, new HashMap<>());
        // The second argument is a whole CSV row, so text containing commas must be quoted. The
        // default row has no label column.
        String text = args.length > 1 ? args[1] : "\"the invoice is due\"";
        // The cast throws ClassCastException if the parser returns any other Document type.
        AutoMLClassificationDocument document = (AutoMLClassificationDocument) parser.process(
                new DocumentDefinition("new.csv", text, null), configuration);
        tokenizer.process(document);
        execution.process(document);
        lifecycle.executeDestroy(execution, new HashMap<>());

        System.out.println("document: " + document.getText());
        // With needToNormalizeScore(true), these are the normalised scores of the classified
        // labels.
        for (Label label : document.findLabels()) {
            System.out.printf("label %s %.3f%n", label.getName(), label.getScore());
        }
        for (DocumentAttribute attribute : document.findAll(DocumentAttribute.class)) {
            // Explanation attributes can be long, so each value is cut to 400 characters with an
            // ellipsis.
            System.out.println(attribute.getName() + ": " + StringUtils.abbreviate(attribute.getValue(), 400));
        }
    }
}
