/*
 * Checks the parallel TF-IDF preparation step. The processor writes one instances file per
 * document under the language model folder's instances directory, and a TfidfExtractor then learns
 * document frequencies from those instances. The first test uses the processor's built-in counts
 * extractor, whose features it reads as lower-case word shapes, and asks for compressed output.
 * The second test passes the counts extractor in as JSON. In both, initialize comes before process
 * and destroy comes before the files are read.
 */
package com.dorsadex.automl.fe.processor;

import com.dorsadex.document.AutoMLClassificationDocument;
import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.nlp.uima.annotator.tfidf.FrequencyType;
import com.dorsadex.nlp.uima.annotator.tfidf.TfIdfFEAnnotatorUtil;
import com.dorsadex.nlp.uima.api.writer.ParallelInstanceDataWriter;
import com.dorsadex.nlp.uima.fe.context.Context;
import com.dorsadex.nlp.uima.fe.context.CountContextFeatureExtractor;
import com.dorsadex.nlp.uima.fe.context.operation.Operations;
import com.dorsadex.nlp.uima.fe.tfidf.TfidfExtractor;
import com.dorsadex.nlp.uima.fe.token.SpecialCharFE;
import com.dorsadex.nlp.uima.pipeline.transform.InstanceStream;
import com.dorsadex.nlp.uima.util.JsonSerializationUtil;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.fe.LowerCaseWordshapeFE;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A TF-IDF language model prepared from documents (instances per document) and trained.
 */
class ParallelTfIdfJobTest {

    /**
     * Language model folder, new for each test; instance files land in its instances subfolder.
     */
    @TempDir
    File lm;

    @Test
    void writesInstancesPerDocumentAndTrainsTheDocumentFrequencies() throws Exception {
        // With compressFeatures(true) the instance files are expected to be gzip, which is checked
        // below by their first byte.
        ParallelTfIdfProcessor processor = new ParallelTfIdfProcessor.Builder().languageModelFolder(lm.getPath())
                .writerClass(ParallelInstanceDataWriter.class).compressFeatures(true).build();
        processor.initialize();
        processor.process(document("d1", "Total 12 due", "invoice"));
        // A document without a gold label still yields an instance, and its outcome is null.
        processor.process(document("d2", "total paid", null));
        processor.destroy();

        List<Instance<String>> instances = new ArrayList<>();
        for (String name : Arrays.asList("d1.instances", "d2.instances")) {
            File file = new File(new File(lm, "instances"), name);
            // 0x1f is the first byte of the gzip magic number; masking with 0xff turns the signed
            // byte into an unsigned int before comparing.
            assertEquals(0x1f, Files.readAllBytes(file.toPath())[0] & 0xff, "gzip");
            InstanceStream.<String>loadFromURI(file.toURI()).forEach(instances::add);
        }
        // One instance per document, in the order of the names list: d1 carries the invoice label
        // and d2 carries none.
        assertEquals(2, instances.size());
        assertEquals("invoice", instances.get(0).getOutcome());
        assertEquals(null, instances.get(1).getOutcome());

        // This extractor must produce the same feature names as the one the processor used, since
        // getDF looks features up by name. DOCUMENT mode counts a feature at most once per
        // document.
        TfidfExtractor<String, Content> df = new TfidfExtractor<>("df", counts(), TfidfExtractor.FrequencyType.DOCUMENT);
        df.train(instances);
        File model = new File(TfIdfFEAnnotatorUtil.getModelPath(FrequencyType.DF, lm.getPath()));
        df.save(model.toURI());
        List<String> lines = Files.readAllLines(model.toPath(), StandardCharsets.UTF_8);
        // The saved model starts with the number of documents it was trained on, here 2,
        // tab-separated.
        assertEquals("NUM DOCUMENTS\t2", lines.get(0));
        // "total" is in both documents, "12" (shape "00") in one.
        assertEquals(2, df.getDF("CNT_C_Token_LCWS=total"), lines.toString());
        assertEquals(1, df.getDF("CNT_C_Token_LCWS=00"), lines.toString());
        // IDF falls as DF rises, so the shape 00, seen in one of two documents, outranks total,
        // seen in both.
        assertTrue(df.getIDF("CNT_C_Token_LCWS=00") > df.getIDF("CNT_C_Token_LCWS=total"));
    }

    @Test
    void startsACountsExtractorGivenAsJson() {
        // the wrapped extractor builds its character set when it is started
        FeatureExtractor<Content> specialChars = new CountContextFeatureExtractor.Builder<Content, Token>().contextClass(Token.class)
                .featureExtractor(new SpecialCharFE<>())
                .addContext(new Context.Builder<Content, Token>().operation(Operations.covered(Token.class)).build())
                .build();
        // The extractor reaches the processor only as a JSON string. The DF count below shows that
        // the copy the processor rebuilt from it produced special-character features.
        ParallelTfIdfProcessor processor = new ParallelTfIdfProcessor.Builder().languageModelFolder(lm.getPath())
                .writerClass(ParallelInstanceDataWriter.class)
                .countsExtractorJson(JsonSerializationUtil.writeObjectToString(specialChars)).build();
        processor.initialize();
        processor.process(document("d1", "Total $12 due $3", null));
        processor.destroy();

        TfidfExtractor<String, Content> df = new TfidfExtractor<>("df", specialChars, TfidfExtractor.FrequencyType.DOCUMENT);
        df.train(InstanceStream.<String>loadFromURI(new File(new File(lm, "instances"), "d1.instances").toURI()));
        // "$" occurs twice in d1, but document frequency counts that document once, giving 1.
        assertEquals(1, df.getDF("CNT_C_Token_special_char=$"));
    }

    /**
     * Lower-case word-shape counts over covered tokens, giving names like CNT_C_Token_LCWS=total
     * and, for digits, a shape such as 00.
     */
    private static FeatureExtractor<Content> counts() {
        return new CountContextFeatureExtractor.Builder<Content, Token>().contextClass(Token.class)
                .featureExtractor(new LowerCaseWordshapeFE())
                .addContext(new Context.Builder<Content, Token>().operation(Operations.covered(Token.class)).build())
                .build();
    }

    /**
     * Whitespace tokens plus an optional whole-text GoldLabel; a null label gives an unlabelled
     * document.
     */
    private static AutoMLClassificationDocument document(String id, String text, String label) {
        List<Element.ElementDescriptor> descriptors = new ArrayList<>();
        Matcher word = Pattern.compile("\\S+").matcher(text);
        while (word.find()) {
            descriptors.add(Token.descriptor().setBegin(word.start()).setEnd(word.end()));
        }
        if (label != null) {
            descriptors.add(GoldLabel.descriptor().setName(label).setBegin(0).setEnd(text.length()));
        }
        return new AutoMLClassificationDocument.Builder().id(id).text(text).descriptors(descriptors).build();
    }
}
