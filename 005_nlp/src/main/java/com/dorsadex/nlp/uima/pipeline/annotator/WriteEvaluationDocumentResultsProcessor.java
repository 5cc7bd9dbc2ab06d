/*
 * Turns one classified document into one evaluation record. process reads the first predicted and
 * first gold label while the document is in a read-only mode showing gold elements, and restores
 * the prior mode once the writes finish or fail. Each record goes to disk twice under
 * resultsFolder: as JSON in detailedResults named by document id, and as a row appended to
 * outcomes.csv, a file shared by every call on the same folder. The field and fold names given at
 * construction are stamped on each record.
 */
package com.dorsadex.nlp.uima.pipeline.annotator;

import com.dorsadex.automl.statistics.pr.helper.JsonEvaluationFieldResultWriter;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.ClassificationDocument;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;
import com.dorsadex.vds.sdk.api.nlp.model.Label;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This processor converts predicted and actual labels to EvaluationFieldResult and writes them
 * to the directory specified by 'resultsFolder'. While reading the labels it switches the
 * document to a read-only mode with gold elements shown.
 */
public class WriteEvaluationDocumentResultsProcessor implements AutoMLProcessor {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public static final String DETAILED_RESULTS_FOLDER = "detailedResults";
    public static final String OUTCOMES_FILE_NAME = "outcomes.csv";

    private final String resultsFolder;
    private final String fieldName;
    private final String foldName;

    /**
     * One writer per processor, reused for every document.
     */
    private JsonEvaluationFieldResultWriter fieldResultWriter = new JsonEvaluationFieldResultWriter();

    public WriteEvaluationDocumentResultsProcessor(String resultsFolder, String fieldName, String foldName) {
        this.resultsFolder = resultsFolder;
        this.fieldName = fieldName;
        this.foldName = foldName;
    }

    /*
        Read labels and gold labels from document
        Write into specified directory two files one is csv with labels and another is json with proper
        EvaluationFieldResult
        Should throw exception when document has no gold labels or labels
     */
    @Override
    public void process(Document generalDocument) {
        // The document must be both an AutoMLDocument and a ClassificationDocument, or the casts
        // throw. The current mode is saved first so it can be put back.
        DocumentMode storedMode = ((AutoMLDocument) generalDocument).getMode();
        ((AutoMLDocument) generalDocument).setMode(new DocumentMode().readOnly(true).showGoldElements(true));
        ClassificationDocument document = (ClassificationDocument) generalDocument;
        // Only the first label and the first gold label are used; further ones are ignored.
        Iterator<Label> labels = document.findLabels().iterator();
        Iterator<GoldLabel> goldLabels = document.findAll(GoldLabel.class).iterator();

        // Both kinds of label are needed; when either is missing an SdkException is thrown.
        if (labels.hasNext() && goldLabels.hasNext()) {

            Label label = labels.next();
            GoldLabel goldLabel = goldLabels.next();
            String labelName = label.getName();
            String goldLabelName = goldLabel.getName();

            // Both the name and value fields hold label names, and the score is keyed by the
            // predicted label name.
            EvaluationFieldResult result = new EvaluationFieldResult()
                    .setName(fieldName)
                    .setFoldName(foldName)
                    .setExtracted(labelName)
                    .setExtractedValue(labelName)
                    .setGold(goldLabelName)
                    .setGoldValue(goldLabelName)
                    .setScores(labelName, label.getScore());

            // The JSON file is written before the CSV row, so a failed JSON write leaves
            // outcomes.csv without a row for this document.
            try {
                writeDetailedResult(result, document.getId() + ".documentResult.json");
                writeOutcome(result);
            } catch (IOException e) {
                String errMsg = "Evaluation document result file cannot be written";
                logger.error(errMsg);
                throw new SdkException(errMsg, e);
            } finally {
                ((AutoMLDocument) generalDocument).setMode(storedMode);
            }

        } else {
            throw new SdkException("At least one gold label or label should present in document");
        }
    }

    /**
     * Overwrites any earlier file for the same document id. writeStringToFile also creates
     * detailedResults and resultsFolder when absent, which writeOutcome relies on because
     * newBufferedWriter creates no directories.
     */
    private void writeDetailedResult(EvaluationFieldResult fieldResult, String documentName) throws IOException {
        Path filePath = Paths.get(resultsFolder)
                .resolve(DETAILED_RESULTS_FOLDER)
                .resolve(documentName);

        // The record is passed as a one-element list.
        String json = fieldResultWriter.write(Collections.singletonList(fieldResult));
        FileUtils.writeStringToFile(filePath.toFile(), json, StandardCharsets.UTF_8);
    }

    private void writeOutcome(EvaluationFieldResult outcome) throws IOException {
        Path filePath = Paths.get(resultsFolder)
                .resolve(OUTCOMES_FILE_NAME);
        // CREATE with APPEND lets the first call create the file and later calls add rows, and no
        // header row is written. The printer closes, and so flushes, after each record.
        try (CSVPrinter csvPrinter = new CSVPrinter(Files
                .newBufferedWriter(filePath, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND),
                CSVFormat.RFC4180)) {
            // Columns are the gold value, then the predicted label name, quoted per RFC 4180.
            csvPrinter.printRecord(outcome.getGoldValue(), outcome.getExtracted());
        }
    }
}
