/*
 * Turns document-classification results into evaluation records. Each document becomes one
 * EvaluationDocumentResult, with one field record per label comparison, and the base class saves
 * the whole list.
 */
package com.dorsadex.vds.nlp.statistics.printer;

import com.dorsadex.automl.statistics.pr.model.EvaluationDocumentResult;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ClassificationDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.LabelResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsLabel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Used to print document classification estimated accuracy statistics
 */
public class ClassificationEstimatedAccuracyStatisticsPrinter extends BaseEstimatedAccuracyStatisticsPrinter<ClassificationDocumentResult> {
    /**
     * Classification has no field names, so every label comparison is reported under this single
     * name.
     */
    private static final String DEFAULT_FIELD_NAME = "default";

    public void print(Collection<ClassificationDocumentResult> results, Path outputFolder) {
        ArrayList<EvaluationDocumentResult> docResults = new ArrayList<>();

        results.forEach(result -> {
            // One field record per label result. A document with no labels still gets a record,
            // with an empty field list.
            List<EvaluationFieldResult> fieldResults = result.getLabels().stream()
                    .map(this::createFieldResult)
                    .collect(Collectors.toList());

            docResults.add(new EvaluationDocumentResult(result.getDocumentId(), fieldResults));
        });

        printStatistics(docResults, outputFolder);
    }

    /**
     * Both the extracted and the gold labels must be present, because each is read without a null
     * check.
     */
    protected EvaluationFieldResult createFieldResult(LabelResult labelResult) {
        StatisticsLabel extracted = labelResult.getExtracted();
        StatisticsLabel gold = labelResult.getGold();

        // Each label serves as both name and value on its side, and the score is recorded under
        // the extracted label. For example, extracted spam at 0.9 against gold ham records a score
        // of 0.9 for spam.
        return new EvaluationFieldResult()
                .setName(DEFAULT_FIELD_NAME)
                .setExtracted(extracted.getLabel())
                .setExtractedValue(extracted.getLabel())
                .setGold(gold.getLabel())
                .setGoldValue(gold.getLabel())
                .setScores(extracted.getLabel(), extracted.getScore());
    }
}
