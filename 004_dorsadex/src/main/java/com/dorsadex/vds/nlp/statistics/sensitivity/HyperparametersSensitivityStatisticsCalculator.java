/*
 * Computes bootstrapped sensitivity statistics for hyperparameter experiments, either from
 * classification results or, for information extraction, separately for each requested field. Each
 * experiment directory returned by getExperimentsPaths is read fold by fold. Every JSON document
 * result in a fold becomes one TP/FP/FN/TN count record, and those records go to
 * getIterationsExperimentStatistics together with an iteration count and a sample size. The
 * resulting rows are saved as one CSV per experiment and reduced to a bootstrap summary. After
 * every experiment is processed, all summaries are written together under a "bootstrapping"
 * folder, with one subfolder per field for extraction.
 */
package com.dorsadex.vds.nlp.statistics.sensitivity;

import com.dorsadex.automl.statistics.pr.helper.JsonEvaluationFieldResultReader;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.nlp.uima.util.AutoMlFileUtils;
import com.dorsadex.nlp.uima.util.ElementStatistics;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;
import com.dorsadex.vds.sdk.nlp.component.statistics.mapper.FieldResultMapper;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsField;
import com.dorsadex.vds.sdk.run.config.HyperparametersSensitivityConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;

public class HyperparametersSensitivityStatisticsCalculator extends BaseSensitivityStatisticsCalculator {

    public void calculateClassificationAndSave(Path inputPath,
                                               HyperparametersSensitivityConfiguration configuration,
                                               double bootstrapTestSetRatio) throws IOException {
        // Experiments are listed once, up front. forceMkdir also creates missing parent folders
        // and does not fail when the output folder already exists.
        List<Path> experimentsPaths = getExperimentsPaths(inputPath);
        List<FinalSensitivityStatisticsRecord> finalRecords = new ArrayList<>();
        final Path outputPath = inputPath.resolve("bootstrapping");
        FileUtils.forceMkdir(outputPath.toFile());
        for (Path experimentPath : experimentsPaths) {
            // The last path component is used both as the CSV file name and as the short name in
            // the final record.
            String experimentName = FilenameUtils.getName(experimentPath.toString());
            List<ExperimentStatistics> experimentStatistics = getClassificationExperimentStatistics(experimentPath, configuration);
            saveExperimentsStatistics(outputPath.resolve(experimentName + ".csv"), experimentStatistics);

            ModelSensitivityStatistics finalStatistics = calculateFinalBootstrappingStatistics(experimentStatistics,
                    bootstrapTestSetRatio);
            String longExperimentName = getFinalReportDescription(experimentPath);
            finalRecords.add(new FinalSensitivityStatisticsRecord(experimentName, longExperimentName, finalStatistics));
        }
        // The final report is written only after every experiment has been processed. An
        // IOException from any experiment therefore leaves the earlier per-experiment CSVs on disk
        // without a final report.
        saveSensitivityFinalStatistics(outputPath, finalRecords);
    }

    public void calculateIeAndSave(Path inputPath,
                                   HyperparametersSensitivityConfiguration configuration,
                                   double bootstrapTestSetRatio,
                                   List<String> fields) throws IOException {
        List<Path> experimentsPaths = getExperimentsPaths(inputPath);
        // Fields form the outer loop, so every experiment is read again for each field. Each field
        // gets its own output folder and its own final report.
        for (String field : fields) {
            List<FinalSensitivityStatisticsRecord> finalRecords = new ArrayList<>();
            Path fieldOutputPath = inputPath.resolve("bootstrapping").resolve(field);
            FileUtils.forceMkdir(fieldOutputPath.toFile());
            for (Path experimentPath : experimentsPaths) {
                String experimentName = FilenameUtils.getName(experimentPath.toString());
                List<ExperimentStatistics> experimentStatistics = getIeExperimentStatistics(experimentPath, configuration, field);
                saveExperimentsStatistics(fieldOutputPath.resolve(experimentName + ".csv"), experimentStatistics);

                ModelSensitivityStatistics finalStatistics = calculateFinalBootstrappingStatistics(experimentStatistics,
                        bootstrapTestSetRatio);
                String longExperimentName = getFinalReportDescription(experimentPath);
                finalRecords.add(new FinalSensitivityStatisticsRecord(experimentName, longExperimentName, finalStatistics));
            }
            saveSensitivityFinalStatistics(fieldOutputPath, finalRecords);
        }
    }

    public List<ExperimentStatistics> getClassificationExperimentStatistics(Path experimentPath, HyperparametersSensitivityConfiguration configuration) {
        // The %d placeholder receives the fold number in collectFoldStatistics, and the result is
        // resolved under the experiment's "training" folder.
        final String folsPathString = "work/eval/default/folds/fold%d/eval/detailedResults/";
        return collectFoldStatistics(experimentPath, configuration, folsPathString);
    }

    public List<ExperimentStatistics> getIeExperimentStatistics(Path experimentPath, HyperparametersSensitivityConfiguration configuration, String field) {
        // The field code becomes part of a String.format template, so it must not contain a %
        // character.
        final String folsPathString = "work/eval/evaluation-results/" + field + "/fold%d/";
        return collectFoldStatistics(experimentPath, configuration, folsPathString);
    }

    /**
     * Folds are numbered from 1 to getNumberOfFolds inclusive, and statistics from all folds are
     * appended into one list. A fold directory that does not exist is skipped without notice, so
     * fewer folds can contribute. If none exist, the method returns an empty list.
     */
    private List<ExperimentStatistics> collectFoldStatistics(Path experimentPath,
                                                             HyperparametersSensitivityConfiguration configuration,
                                                             String folderPathString) {
        List<ExperimentStatistics> foldsStatistics = new ArrayList<>();
        for (int fold = 1; fold <= configuration.getNumberOfFolds(); fold++) {
            Path foldEvalPath = experimentPath.resolve("training")
                    .resolve(String.format(folderPathString, fold));
            if (!foldEvalPath.toFile().exists()) {
                continue;
            }
            Map<String, ElementStatistics> foldStatistics = loadElementStatistics(foldEvalPath);
            List<ElementStatistics> foldDocumentsWithStats = new ArrayList<>(foldStatistics.values());

            // The sample size is the configured ratio of the fold's document count, truncated and
            // then raised to at least 1. For example, 200 documents × 0.2 gives 40. Three
            // documents × 0.2 gives 0.6, which truncates to 0 and is raised to 1. An empty fold
            // also yields 1.
            int testBootstrapSize = Math.max(1,
                    (int) (foldDocumentsWithStats.size() * configuration.getBootstrapTestSetRatio()));

            foldsStatistics.addAll(getIterationsExperimentStatistics(foldDocumentsWithStats,
                    configuration.getNumberOfBootstrapIteration(),
                    testBootstrapSize));
        }
        return foldsStatistics;
    }

    /**
     * Each file returned by AutoMlFileUtils.listFiles for the fold folder becomes one
     * ElementStatistics entry, keyed by document name. The result is a HashMap, so file order is
     * not kept.
     */
    private Map<String, ElementStatistics> loadElementStatistics(Path foldEvalPath) {
        Map<String, ElementStatistics> foldStatistics = new HashMap<>();
        final File rootDir = foldEvalPath.toFile();
        IOFileFilter fileFilter = FileFileFilter.FILE;
        Iterator result = AutoMlFileUtils.listFiles(rootDir, fileFilter, fileFilter).iterator();
        while (result.hasNext()) {
            File file = (File) result.next();
            // The document name is the file name with ".documentResult.json" removed.
            String docName = FilenameUtils.getName(file.getName()).replace(".documentResult.json", "");

            EvaluationFieldResult goldAndExtractedValue = readEvaluationFieldResult(file);
            StatisticsField gold = new StatisticsField.Builder()
                    .value(goldAndExtractedValue.getGoldValue()).build();
            StatisticsField extracted = new StatisticsField.Builder()
                    .value(goldAndExtractedValue.getExtractedValue()).build();
            // Gold and extracted values are compared by value. Each count is set to 1 when its
            // type appears in the mapper's list and 0 otherwise, so more than one count can be 1
            // when several types are returned.
            List<ResultType> resultTypeList = FieldResultMapper.getResultType(gold, extracted, StatisticsEvaluationType.VALUE_BASED);
            ElementStatistics elementStatistics = new ElementStatistics()
                    .setTp(resultTypeList.contains(ResultType.TP) ? 1 : 0)
                    .setFp(resultTypeList.contains(ResultType.FP) ? 1 : 0)
                    .setFn(resultTypeList.contains(ResultType.FN) ? 1 : 0)
                    .setTn(resultTypeList.contains(ResultType.TN) ? 1 : 0);
            // A second file with the same document name replaces the earlier entry.
            foldStatistics.put(docName, elementStatistics);
        }
        return foldStatistics;
    }

    /**
     * Only the first parsed result in the file is used.
     */
    private static EvaluationFieldResult readEvaluationFieldResult(File file) {
        try {
            String content = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
            JsonEvaluationFieldResultReader resultReader = new JsonEvaluationFieldResultReader();
            return resultReader.read(content).get(0);

        } catch (IOException e) {
            // The IOException is wrapped in an unchecked SdkException that names the file. One
            // unreadable file therefore stops the whole calculation.
            throw new SdkException("Document extraction result cannot be read from file " + file, e);
        }
    }

}
