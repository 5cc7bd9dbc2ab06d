/*
 * Checks a TF-IDF extractor through its full cycle: train on the instances of two documents, save
 * to a file in a temporary folder, load into a new extractor, and weigh the features of a third
 * document. Both extractors wrap the same count extractor, so the feature names seen in training
 * match those seen after loading. The order train, save, load, extract is required, because the
 * weights only exist once training or loading has taken place.
 */
package com.dorsadex.nlp.uima.fe.tfidf;

import com.dorsadex.automl.util.FeatureExtractorTestRunner;
import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.nlp.uima.annotator.tfidf.FrequencyType;
import com.dorsadex.nlp.uima.annotator.tfidf.TfIdfFEAnnotatorUtil;
import com.dorsadex.nlp.uima.fe.context.Context;
import com.dorsadex.nlp.uima.fe.context.CountContextFeatureExtractor;
import com.dorsadex.nlp.uima.fe.context.operation.Operations;
import com.dorsadex.nlp.uima.fe.token.LowerCaseFE;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.extract;
import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.tokenized;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Family 7: TF-IDF trained on the instances of two documents, saved, loaded into a new extractor and applied.
 */
class TfidfExtractorTest {

    /**
     * JUnit fills this with a new directory for each test and removes it afterwards, so the model
     * file never outlives the test.
     */
    @TempDir
    Path folder;

    /** the counts of the lower-cased tokens of the content, as the TF-IDF preparation builds them */
    private static FeatureExtractor<Content> counts() {
        // Counts each lower-cased token covered by the Content, giving names such as
        // CNT_C_Token_LC=total that the TF-IDF prefix is added to.
        return new CountContextFeatureExtractor.Builder<Content, Token>().contextClass(Token.class)
                .featureExtractor(new LowerCaseFE<>())
                .addContext(new Context.Builder<Content, Token>().operation(Operations.covered(Token.class)).build())
                .build();
    }

    @Test
    void trainsSavesLoadsAndWeighsFeatures() throws Exception {
        // The extractor is used here first for extracting training features and then for training,
        // so this instance collects the statistics.
        TfidfExtractor<String, Content> extractor = new TfidfExtractor<>("tfidf", counts());
        List<Instance<String>> instances = new ArrayList<>();
        // "total" occurs in both documents (df 2), while "due" and "paid" occur in one each (df
        // 1).
        for (String text : Arrays.asList("total due", "total paid")) {
            instances.add(new Instance<>("bill",
                    FeatureExtractorTestRunner.extractFeatures(tokenized(text, Collections.emptyList()), extractor, Content.class)));
        }
        extractor.train(instances);
        // The model path comes from the document-frequency type and the temporary folder.
        File model = new File(TfIdfFEAnnotatorUtil.getModelPath(FrequencyType.DF, folder.toString()));
        extractor.save(model.toURI());
        // The first line of the saved file records the number of training documents, here 2.
        assertEquals("NUM DOCUMENTS\t2", Files.readAllLines(model.toPath()).get(0));

        // A fresh extractor with the same child extractor shows that the weights come from the
        // file alone.
        TfidfExtractor<String, Content> loaded = new TfidfExtractor<>("tfidf", counts());
        loaded.load(model.toURI());
        // "total total due" counts total as 2 and due as 1. Traced: due gets log(4/2) ≈ 0.693, and
        // total gets 2 * log(4/3) ≈ 0.575.
        List<String> features = extract(tokenized("total total due", Collections.emptyList()), loaded, Content.class);
        // Sorting makes the comparison independent of the order in which the two weighted features
        // are emitted.
        Collections.sort(features);

        // idf = log((documents + 2) / (df + 1)), times the count in the document
        assertEquals(Arrays.asList("TF-IDF_CNT_C_Token_LC=due:" + Math.log(4 / 2.0),
                "TF-IDF_CNT_C_Token_LC=total:" + 2 * Math.log(4 / 3.0)), features);
    }
}
