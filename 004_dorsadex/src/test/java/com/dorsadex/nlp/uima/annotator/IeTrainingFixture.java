/*
 * Builds IE documents with one token per word and trains a liblinear model that tags "total"
 * amounts. document() supplies the documents. trainTotalModel runs each one through the BIESO
 * chunking, the feature executor and the per-document writer. The executor and writer both need
 * startDocument before features are extracted and endDocument after. The executor is destroyed
 * only after the last document. The written feature files are then converted, trained and packaged
 * in the same folder.
 */
package com.dorsadex.nlp.uima.annotator;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.nlp.automl.chunking.AutoMLExpandableBiesoChunking;
import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.nlp.uima.api.writer.InstanceWithText;
import com.dorsadex.nlp.uima.feature.executor.AutoMLFocusFeatures;
import com.dorsadex.nlp.uima.feature.executor.AutoMLSeparateTimeLimitFeatureExtractionExecutor;
import com.dorsadex.nlp.uima.fe.token.LowerCaseFE;
import com.dorsadex.nlp.uima.fe.token.WordShapeFE;
import com.dorsadex.nlp.uima.liblinear.LibLinearStringOutcomeClassifierBuilder;
import com.dorsadex.vds.nlp.liblinear.ConvertJson2LibLinearProcessor;
import com.dorsadex.vds.nlp.uima.model.cache.DefaultCacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part for the IE execution tests: documents with a token per word, and a liblinear model trained on
 * "total" amounts with the project's feature executor, BIESO chunking, writer, converter and builder.
 */
final class IeTrainingFixture {

    /**
     * The amount is the second word, or the third after "Total due". "Ref 2020 USD" gets no gold
     * chunk, so it adds only tokens outside any chunk.
     */
    static final String[] TRAINING = {"Total 12.50 USD", "Total 7.10 EUR", "Paid 99.00 USD today", "Total due 3.20 USD",
            "Net 45.00 EUR", "Ref 2020 USD"};

    private IeTrainingFixture() {
    }

    static List<FeatureExtractor<?>> featureExtractors() {
        // Each call builds new extractor instances.
        return Arrays.asList(new LowerCaseFE<>(), new WordShapeFE<>());
    }

    /**
     * A document with a token per word and, when given, a "total" chunk over the amount word.
     */
    static AutoMLIeDocument document(String id, String text, String amount) {
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        // A token is each maximal run of non-whitespace; "Total 12.50 USD" gives [0,5), [6,11) and
        // [12,15).
        Matcher word = Pattern.compile("\\S+").matcher(text);
        while (word.find()) {
            descriptors.add(Token.descriptor().setBegin(word.start()).setEnd(word.end()));
        }
        if (amount != null) {
            // The chunk sits on the first occurrence of the amount, so it matches a token only if
            // that first occurrence is a whole word. "12.50" in "Total 12.50 USD" gives [6,11),
            // the second token.
            int begin = text.indexOf(amount);
            descriptors.add(Chunk.descriptor().setChunkType("total").setDataValue(amount).setBegin(begin).setEnd(begin + amount.length()));
        }
        return new AutoMLIeDocument.Builder().id(id).text(text).descriptors(descriptors).build();
    }

    /**
     * Writes one unified feature file per training text, converts them and trains; returns {@code model.jar}.
     */
    static File trainTotalModel(Path dir) throws IOException {
        AutoMLSeparateTimeLimitFeatureExtractionExecutor executor = new AutoMLSeparateTimeLimitFeatureExtractionExecutor(60, TimeUnit.SECONDS);
        executor.init(featureExtractors(), new DefaultCacheBuilder(), Token.class);
        AutoMLUnifiedPerDocumentDataWriter writer = new AutoMLUnifiedPerDocumentDataWriter(dir.toFile());
        AutoMLExpandableBiesoChunking<Token, Chunk> chunking = new AutoMLExpandableBiesoChunking<>(Token.class, Chunk.class);
        for (int i = 0; i < TRAINING.length; i++) {
            String text = TRAINING[i];
            // For "Paid 99.00 USD today" this picks "99.00"; for "Total due 3.20 USD" it picks
            // "3.20".
            String amount = text.split(" ")[text.startsWith("Total due") ? 2 : 1];
            AutoMLIeDocument document = document("train" + i, text, amount.startsWith("2020") ? null : amount);
            List<Token> tokens = document.findAll(Token.class);
            // Outcomes are computed once per document, one per token in token order, before
            // feature extraction starts.
            List<String> outcomes = chunking.createOutcomes(document, tokens, document.findAll(Chunk.class));
            writer.startDocument(document);
            executor.startDocument(document, Token.class);
            executor.extractFeatures(document, tokens, (AutoMLFocusFeatures features) -> {
                Token token = features.getFocusElement();
                // The outcome is looked up by the token's position in the document's token list,
                // so the callback's focus element must be found in that list by indexOf.
                Instance<String> instance = new InstanceWithText<>(outcomes.get(tokens.indexOf(token)), features.getAllFeatures(),
                        token.getText(), token.getText(), token.getBegin(), token.getEnd());
                writer.write(instance);
            });
            executor.endDocument(document);
            writer.endDocument(document);
        }
        executor.destroy();
        // Converts the unified feature files that the writer left in dir into liblinear training
        // data, which trainClassifier reads from the same folder.
        new ConvertJson2LibLinearProcessor.Builder().modelFolder(dir.toString()).build().process();
        LibLinearStringOutcomeClassifierBuilder builder = new LibLinearStringOutcomeClassifierBuilder();
        // In liblinear's options, -s 0 selects L2-regularized logistic regression and -c 10 sets
        // the cost parameter.
        builder.trainClassifier(dir.toFile(), "-s", "0", "-c", "10");
        builder.packageClassifier(dir.toFile());
        // Returns the path of model.jar in dir without checking that the file exists.
        return dir.resolve("model.jar").toFile();
    }
}
