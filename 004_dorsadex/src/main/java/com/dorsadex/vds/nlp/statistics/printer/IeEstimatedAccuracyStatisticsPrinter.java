/*
 * Converts information-extraction results into evaluation records. Each field comparison in a
 * document expands, by its result types, into zero or more evaluation records. All records of a
 * document are flattened into its single EvaluationDocumentResult before the base class saves
 * them. False negatives carry gold data, false positives extracted data, and true positives both;
 * the placeholder fills the missing side.
 */
package com.dorsadex.vds.nlp.statistics.printer;

import com.dorsadex.automl.statistics.pr.model.EvaluationDocumentResult;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.FieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.IeDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsField;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Used to print Information extraction estimated accuracy statistics
 */
public class IeEstimatedAccuracyStatisticsPrinter extends BaseEstimatedAccuracyStatisticsPrinter<IeDocumentResult> {
    /**
     * Placeholder label meaning no field, used on the missing side of false positives and false
     * negatives.
     */
    private static final String EMPTY = "O";

    @Override
    public void print(Collection<IeDocumentResult> results, Path outputFolder) {
        ArrayList<EvaluationDocumentResult> docResults = new ArrayList<>();
        results.forEach(result -> {
            // A FieldResult can yield several records, so the lists are flattened. For example, a
            // field whose types are FP then FN gives two records, in that order.
            List<EvaluationFieldResult> fieldResults = result.getResults().stream()
                    .map(this::createFieldResult)
                    .flatMap(List::stream)
                    .collect(Collectors.toList());

            docResults.add(new EvaluationDocumentResult(result.getDocumentId(), fieldResults));
        });

        printStatistics(docResults, outputFolder);
    }

    protected List<EvaluationFieldResult> createFieldResult(FieldResult fieldResult) {
        ArrayList<EvaluationFieldResult> result = new ArrayList<>();
        // One record per listed type, in list order; a field with no types contributes nothing.
        fieldResult.getResultTypes().forEach(resultType -> {
            switch (resultType) {
                case FP: result.add(createFalsePositiveFieldResult(fieldResult)); break;
                case FN: result.add(createFalseNegativeFieldResult(fieldResult)); break;
                // Types other than FP, FN and TP add nothing.
                case TP: result.add(createTruePositiveFieldResult(fieldResult));
                default:
            }
        });

        return result;
    }

    /**
     * Reads only the gold field, so it must be present. The extracted value is not set.
     */
    private static EvaluationFieldResult createFalseNegativeFieldResult(FieldResult fieldResult) {
        EvaluationFieldResult evalueationResult = new EvaluationFieldResult();
        evalueationResult.setName(fieldResult.getGold().getName());
        evalueationResult.setExtracted(EMPTY);
        // The missing extracted side is scored zero under the placeholder label.
        evalueationResult.setScores(EMPTY, 0);

        evalueationResult.setGold(fieldResult.getGold().getName());
        evalueationResult.setGoldValue(fieldResult.getGold().getValue());

        return evalueationResult;
    }

    /**
     * Reads only the extracted field, so it must be present. No gold object is read and the gold
     * value is not set.
     */
    private static EvaluationFieldResult createFalsePositiveFieldResult(FieldResult fieldResult) {
        EvaluationFieldResult evalueationResult = new EvaluationFieldResult();
        StatisticsField extracted = fieldResult.getExtracted();
        evalueationResult.setName(extracted.getName());
        evalueationResult.setGold(EMPTY);

        evalueationResult.setExtracted(extracted.getName());
        evalueationResult.setExtractedValue(extracted.getValue());
        // The score is recorded under the extracted field's name.
        evalueationResult.setScores(extracted.getName(), extracted.getScore());

        return evalueationResult;
    }

    /**
     * Needs both the gold and the extracted fields. The record is named after the extracted field,
     * while the gold side keeps its own name.
     */
    private static EvaluationFieldResult createTruePositiveFieldResult(FieldResult fieldResult) {
        EvaluationFieldResult evalueationResult = new EvaluationFieldResult();
        StatisticsField extracted = fieldResult.getExtracted();
        evalueationResult.setName(extracted.getName());

        evalueationResult.setGold(fieldResult.getGold().getName());
        evalueationResult.setGoldValue(fieldResult.getGold().getValue());

        evalueationResult.setExtracted(extracted.getName());
        evalueationResult.setExtractedValue(extracted.getValue());
        evalueationResult.setScores(extracted.getName(), extracted.getScore());

        return evalueationResult;
    }
}
