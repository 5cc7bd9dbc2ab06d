/*
 * Builds a small labelled feature set by running the real per-document writer over two documents
 * with the same text. Tests therefore get writer output rather than hand-written files. Each
 * document receives 3 amount, 3 date and 8 O instances, plus one amount instance flagged to be
 * skipped. write returns the folder it was given, so callers can chain it.
 */
package com.dorsadex.nlp.uima.api.writer;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: writes small unified feature files through the project's training writer. Three
 * separable classes ("amount", "date", "O"; O the majority, with repeated O lines) over two
 * documents, plus one line flagged skipOnTrain.
 */
public final class UnifiedTrainingFiles {

    /**
     * The offsets used in write index into this text: 6-11 is "12.50", 16-21 is "03/04", 22-26 is
     * "paid" and 30-34 is "card".
     */
    public static final String TEXT = "total 12.50 due 03/04 paid by card only";

    private UnifiedTrainingFiles() {
    }

    public static File write(File dir) {
        AutoMLUnifiedPerDocumentDataWriter writer = new AutoMLUnifiedPerDocumentDataWriter(dir);
        for (String docId : Arrays.asList("in/doc1.json", "in/doc2.json")) {
            AutoMLIeDocument document = new AutoMLIeDocument.Builder().id(docId).text(TEXT).build();
            writer.startDocument(document);
            for (int i = 0; i < 3; i++) {
                // len takes the values 5, 6 and 7 over the loop, so lines differ within a class,
                // while the shape feature differs between classes.
                writer.write(instance("amount", "12.50", 6, 11, "shape=dd.dd", "len", 5 + i));
                writer.write(instance("date", "03/04", 16, 21, "shape=dd/dd", "len", 5 + i));
            }
            for (int i = 0; i < 8; i++) {
                // i % 2 alternates len between 4 and 5, so each O value repeats four times per
                // document.
                writer.write(instance("O", "paid", 22, 26, "shape=xxxx", "len", 4 + i % 2));
            }
            InstanceWithText<String> skipped = instance("amount", "card", 30, 34, "shape=xxxx", "len", 4);
            // The flag is set before write, so the writer sees it on this instance.
            skipped.setSkipOnTrain(true);
            writer.write(skipped);
            writer.endDocument(document);
        }
        return dir;
    }

    /**
     * Each instance has exactly two features: the shape name with value 1, and the numeric name
     * with the given value. The text is passed as both outcome value and text.
     */
    public static InstanceWithText<String> instance(String outcome, String text, int begin, int end, String shape, String numeric,
            double value) {
        List<Feature> features = new ArrayList<>(Arrays.asList(new Feature(shape, 1), new Feature(numeric, value)));
        return new InstanceWithText<>(outcome, features, text, text, begin, end);
    }
}
