/*
 * Writes one document's instances through the per-document writer with compression on. It checks
 * the written file's first byte, its first JSON line and its name, then feeds the folder to the
 * LibLinear converter. Writer calls follow a fixed order: startDocument, one write per instance,
 * endDocument, and a single finish at the end.
 */
package com.dorsadex.nlp.uima.api.writer;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.vds.nlp.liblinear.ConvertJson2LibLinearProcessor;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The feature-file rules writers and readers share: gzip under the same name, NaN values, names.
 */
class FeatureFileFormatTest {

    @TempDir
    File tmp;

    @Test
    void compressedFeatureFilesWithNaNValuesAreReadBackByTheConverter() throws Exception {
        File fe = new File(tmp, "fe");
        AutoMLUnifiedPerDocumentDataWriter writer = new AutoMLUnifiedPerDocumentDataWriter(fe);
        writer.setCompression(true);
        AutoMLIeDocument document = new AutoMLIeDocument.Builder().id("x/doc.json").text("a b").build();
        writer.startDocument(document);
        // The first instance carries a NaN feature and a whole-valued one. This covers both the
        // JSON spelling NaN and the converter dropping that value.
        writer.write(new InstanceWithText<>("B", Arrays.asList(new Feature("f", Double.NaN), new Feature("g", 2)), "a", "a", 0, 1));
        // The second instance has a null outcome value; only the first line's JSON is checked
        // below.
        writer.write(new InstanceWithText<>("O", Collections.singletonList(new Feature("g", 0.5)), "b", null, 2, 3));
        writer.endDocument(document);
        // a started document without instances leaves no file
        writer.startDocument(new AutoMLIeDocument.Builder().id("x/none.json").text("c").build());
        writer.finish();

        // The file is named after the last path segment of the document id plus the suffix, even
        // when compressed; the "x/" folder part is not kept.
        File file = new File(fe, "doc.json" + FeatureFileUtils.SUFFIX);
        // A gzip stream begins with byte 0x1f, which shows that the content is compressed under
        // the unchanged name.
        assertEquals(0x1f, Files.readAllBytes(file.toPath())[0] & 0xff);
        assertFalse(new File(fe, "none.json" + FeatureFileUtils.SUFFIX).exists());
        // The reader returns plain JSON text from the compressed file, so it handles decompression
        // from the path alone.
        try (BufferedReader reader = FeatureFileUtils.createReader(file.toPath())) {
            String first = reader.readLine();
            assertEquals("{\"outcome\":\"B\",\"outcomeValue\":\"a\",\"text\":\"a\",\"begin\":0,\"end\":1,"
                    + "\"features\":[{\"name\":\"f\",\"value\":NaN},{\"name\":\"g\",\"value\":2.0}]}", first);
        }
        assertEquals("doc.json", FeatureFileUtils.restoreOriginalFileName(file.getName()));

        File model = new File(tmp, "model");
        new ConvertJson2LibLinearProcessor.Builder().modelFolder(model.getPath()).featureSource(new File(fe, "unified.training").getPath()).build()
                .process();
        // NaN features are dropped, whole values written without fraction
        List<String> lines = Files.readAllLines(new File(model, "training-data.liblinear").toPath(), StandardCharsets.UTF_8);
        // Label 1 is B and label 2 is O. In both lines g sits at index 2 and its whole value 2.0
        // is written as 2. No entry carries f's NaN.
        assertEquals(Arrays.asList("1 1:1 2:2", "2 1:1 2:0.5"), lines);
    }
}
