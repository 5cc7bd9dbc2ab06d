/*
 * Writes two JSON documents with tagged text parts into a temporary input folder. It builds a task
 * descriptor with the folders, the field list and a parser, then creates, initialises and runs the
 * task the way a host would. The gold values the task receives are merged by field name to check
 * text, raw value and attributes.
 */
package com.dorsadex.vds.sdk.nlp.component.pipeline.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.nlp.automl.docparser.AutoMLClassificationDocumentParser;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A historical task collects the gold values of every document in a folder.
 */
class HistoricalTaskJobTest {

    /**
     * The host's task: keeps the gold values it is handed.
     */
    public static class CollectingTask extends BaseHistoricalTask {
        /**
         * Static so the test can read what a reflectively created instance gathered.
         */
        static final List<DocumentGoldData> COLLECTED = new ArrayList<>();

        @Override
        protected void process(List<DocumentGoldData> goldData) {
            COLLECTED.addAll(goldData);
        }
    }

    @Test
    void collectsGoldValuesOfEveryDocument(@TempDir Path dir) throws Exception {
        Path input = Files.createDirectories(dir.resolve("input"));
        // "total" carries a class attribute and a data-value that differs from its text, while
        // "vendor" has no attributes.
        Files.write(input.resolve("a.json"), ("{\"textParts\":[\"Total <total class=\\\"extraction-tag\\\" data-value=\\\"12.50\\\">12.5</total> paid"
                + " to <vendor>ACME</vendor>\"]}").getBytes(StandardCharsets.UTF_8));
        // This document's only tag is not a configured field, yet it still reaches the task as an
        // entry (2 collected).
        Files.write(input.resolve("b.json"), "{\"textParts\":[\"Nothing <note>here</note>\"]}".getBytes(StandardCharsets.UTF_8));

        BaseHistoricalTask.Descriptor<CollectingTask> descriptor = BaseHistoricalTask.descriptor(CollectingTask.class)
                .inputDir(input.toString())
                .outputDir(dir.resolve("out").toString())
                .fields(List.of(new FieldInfo("total", false, FieldType.TEXT), new FieldInfo("vendor", false, FieldType.COMPANY_NAME)))
                .parser(new AutoMLClassificationDocumentParser.Builder().build());
        // Creates the task through its no-argument constructor. init must come before execute so
        // the task holds the descriptor's parameters.
        CollectingTask task = descriptor.getTaskClass().getDeclaredConstructor().newInstance();
        task.init(descriptor.getParameters());
        task.execute();

        assertTrue(Files.isDirectory(dir.resolve("out/resources/lookup")));
        assertEquals(2, CollectingTask.COLLECTED.size());
        Map<String, GoldData> gold = new TreeMap<>();
        // A TreeMap keyed by field name merges golds across documents and sorts the names.
        CollectingTask.COLLECTED.forEach(d -> d.getGoldData().forEach(g -> gold.put(g.getName(), g)));
        assertEquals(List.of("total", "vendor"), new ArrayList<>(gold.keySet()));
        assertEquals("12.5", gold.get("total").getText());
        // The raw value comes from data-value (12.50), while getText keeps the tag's body (12.5).
        assertEquals("12.50", gold.get("total").getRawValue());
        assertEquals("extraction-tag", gold.get("total").getAttributes().get("class"));
        assertEquals("ACME", gold.get("vendor").getText());
        // A tag with no data-value gives an empty raw value, not null.
        assertEquals("", gold.get("vendor").getRawValue());
    }
}
