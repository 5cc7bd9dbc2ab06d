/*
 * Shared base for estimated-accuracy printers. Subclasses convert their own result types into
 * EvaluationDocumentResult lists and pass them to printStatistics, which builds
 * EvaluationStatistics and saves it to the output folder.
 */
package com.dorsadex.vds.nlp.statistics.printer;

import com.dorsadex.automl.statistics.pr.EvaluationStatistics;
import com.dorsadex.automl.statistics.pr.model.EvaluationDocumentResult;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.statistics.DocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.printer.StatisticsPrinter;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public abstract class BaseEstimatedAccuracyStatisticsPrinter<D extends DocumentResult> implements StatisticsPrinter<D> {
    public static final String ACCURACY_AR_CHART_FILE_NAME = "accuracy-rate-chart.csv";

    /**
     * Builds the statistics from the full list at once and writes them to outputFolder.
     */
    public void printStatistics(List<EvaluationDocumentResult> results, Path outputFolder) {
        EvaluationStatistics evaluationStatistics = new EvaluationStatistics(results);
        try {
            evaluationStatistics.save(outputFolder);
        } catch (IOException e) {
            // An IOException from saving is wrapped in the unchecked SdkException.
            throw new SdkException("Could not Estimated Accuracy Statistics.", e);
        }
    }
}
