/*
 * Tests feature extractors that wrap a lower-case token extractor and replace its features with
 * weights read from CSV files. The csv helper writes each file into a per-test temporary folder
 * and returns the path that the extractor constructors take. The last test runs two extractors on
 * the same file one after the other and checks that the second still reads the ratios.
 */
package com.dorsadex.nlp.uima.annotator;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.uima.annotator.nb.NbMultiClassFeatureExtractor;
import com.dorsadex.nlp.uima.fe.token.LowerCaseFE;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.extract;
import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.tokenized;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Family 6: Naive Bayes ratios read from CSV files, applied to the features of a wrapped extractor.
 */
class NaiveBayesFeaturesTest {

    /**
     * JUnit injects a fresh directory for each test, so file names repeated across tests do not
     * collide.
     */
    @TempDir
    Path folder;

    private static AutoMLIeDocument document() {
        return tokenized("Invoice total due", Collections.emptyList());
    }

    private String csv(String name, String content) throws IOException {
        // Files.write returns the written path, and its string form is what the extractors are
        // given.
        return Files.write(folder.resolve(name), content.getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    void replacesWrappedFeaturesByTheirRatios() throws IOException {
        String ratios = csv("nb.csv", "term,ratio\nLC=invoice,1.7\nLC=total,0.4\n");
        // Only terms that have a CSV row produce features: "due" has none, so three tokens yield
        // two features, each prefixed with "NB_" and carrying its ratio.
        assertEquals(Arrays.asList("NB_LC=invoice:1.7", "NB_LC=total:0.4"),
                extract(document(), new NbFeatureExtractor<>(ratios, new LowerCaseFE<>(), "NB"), Token.class));

        String perClass = csv("classes.csv", "__term__,bill,letter\nLC=invoice,1.5,0.2\n");
        // A term produces one feature per class column, named term__class with that class's value.
        List<String> features = extract(document(), new NbMultiClassFeatureExtractor<>(perClass, new LowerCaseFE<>()), Token.class);
        // Sorted because the test does not fix the order of the per-class features.
        Collections.sort(features);
        assertEquals(Arrays.asList("LC=invoice__bill:1.5", "LC=invoice__letter:0.2"), features);

        // log(docs) plus log(ratio) per class, as probabilities over the classes: 3 * 0.5 against 1 * 0.1
        String mnb = csv("mnb.csv", "term,bill,letter\ndocs,3,1\nLC=invoice,0.5,0.1\n");
        List<String> scores = extract(tokenized("Invoice", Collections.emptyList()),
                new MnbFeatureExtractor<>(mnb, new LowerCaseFE<>()), Token.class);
        // One probability per class column, bill first.
        assertEquals(2, scores.size());
        // 1.5 and 0.1 sum to 1.6, so bill is 1.5 / 1.6 = 0.9375 and letter is 0.0625. The offset 8
        // skips the "_c_bill:" marker to reach the number.
        assertEquals(1.5 / 1.6, Double.parseDouble(scores.get(0).substring(scores.get(0).indexOf("_c_bill:") + 8)), 1e-9);
        assertEquals(0.1 / 1.6, Double.parseDouble(scores.get(1).substring(scores.get(1).indexOf("_c_letter:") + 10)), 1e-9);
    }

    @Test
    void ratiosSurviveTheEndOfAnotherExtractorOnTheSameFile() throws IOException {
        String ratios = csv("shared.csv", "term,ratio\nLC=due,2.5\n");
        // Only run for its side effects on the file; its features are not checked.
        extract(document(), new NbFeatureExtractor<>(ratios, new LowerCaseFE<>(), "NB"), Token.class);

        // A second extractor on the same path must still load the ratio 2.5.
        assertEquals(Collections.singletonList("NB_LC=due:2.5"),
                extract(document(), new NbFeatureExtractor<>(ratios, new LowerCaseFE<>(), "NB"), Token.class));
    }
}
