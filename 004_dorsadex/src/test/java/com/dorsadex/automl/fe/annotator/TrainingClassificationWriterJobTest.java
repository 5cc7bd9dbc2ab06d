/*
 * Runs the training feature-extraction processor over three documents and inspects what the
 * per-document unified writer leaves in the results folder. Two documents carry a whole-text gold
 * label and one carries none. Each labelled document produces a <name>.fe file of JSON instances,
 * listed by absolute path in unified.training in processing order, while the unlabelled one
 * produces nothing. The processor is initialised before process, and the files are read only after
 * destroy.
 */
package com.dorsadex.automl.fe.annotator;

import com.dorsadex.document.AutoMLClassificationDocument;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.nlp.uima.api.writer.UnifiedFeature;
import com.dorsadex.nlp.uima.api.writer.UnifiedFeatureGsonFieldNamePolicy;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstance;
import com.dorsadex.nlp.uima.fe.context.Context;
import com.dorsadex.nlp.uima.fe.context.CountContextFeatureExtractor;
import com.dorsadex.nlp.uima.fe.context.operation.Operations;
import com.dorsadex.nlp.uima.fe.token.LowerCaseFE;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * Classification training instances, one per labelled document.
 */
class TrainingClassificationWriterJobTest {

    /**
     * Fresh per test; it serves as the language model folder and as the parent of the results
     * folder.
     */
    @TempDir
    File tmp;

    @Test
    void writesOneUnifiedInstancePerLabelledDocument() throws Exception {
        File out = new File(tmp, "fe");
        // Same lower-case token count setup as the classification tests, so feature names take the
        // form CNT_C_Token_LC=<word>.
        FeatureExtractor<Content> counts = new CountContextFeatureExtractor.Builder<Content, Token>().contextClass(Token.class)
                .featureExtractor(new LowerCaseFE<>())
                .addContext(new Context.Builder<Content, Token>().operation(Operations.covered(Token.class)).build())
                .build();
        TrainingClassificationFeatureExtractionProcessor processor = new TrainingClassificationFeatureExtractionProcessor.Builder()
                .featureExtractors(new ArrayList<>(Collections.singletonList(counts)))
                .languageModelFolder(tmp.getPath())
                .writerClass(AutoMLUnifiedPerDocumentDataWriter.class)
                .resultsFolder(out.getPath())
                .build();
        processor.initialize();
        // The ids carry a directory part, but the expected .fe file names keep only the last path
        // segment plus ".fe", so a/invoice1.txt becomes invoice1.txt.fe.
        processor.process(document("a/invoice1.txt", "Total due total", "invoice"));
        processor.process(document("a/receipt1.txt", "Paid by card", "receipt"));
        processor.process(document("a/unlabelled.txt", "no label here", null));
        processor.destroy();

        List<String> files = Files.readAllLines(new File(out, "unified.training").toPath(), StandardCharsets.UTF_8);
        assertEquals(Arrays.asList(new File(out, "invoice1.txt.fe").getAbsolutePath(), new File(out, "receipt1.txt.fe").getAbsolutePath()),
                files);
        assertFalse(new File(out, "unlabelled.txt.fe").exists());
        List<String> lines = Files.readAllLines(new File(out, "invoice1.txt.fe").toPath(), StandardCharsets.UTF_8);
        assertEquals(1, lines.size());
        // Each line is one UnifiedInstance in JSON, parsed with the Gson instance held by
        // UnifiedFeatureGsonFieldNamePolicy.
        UnifiedInstance instance = UnifiedFeatureGsonFieldNamePolicy.GSON.fromJson(lines.get(0), UnifiedInstance.class);
        assertEquals("invoice", instance.getOutcome());
        Map<String, Double> features = instance.<UnifiedFeature>getFeatures().stream()
                .collect(Collectors.toMap(UnifiedFeature::getName, UnifiedFeature::getValue));
        // Lower-casing merges "Total" and "total" into one feature with count 2, while "due"
        // occurs once.
        assertEquals(2.0, features.get("CNT_C_Token_LC=total"));
        assertEquals(1.0, features.get("CNT_C_Token_LC=due"));
    }

    /**
     * Adds whitespace-split tokens and, when label is non-null, a GoldLabel spanning [0, text
     * length). A null label leaves the document without an outcome, which is how the unlabelled
     * case is built.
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
