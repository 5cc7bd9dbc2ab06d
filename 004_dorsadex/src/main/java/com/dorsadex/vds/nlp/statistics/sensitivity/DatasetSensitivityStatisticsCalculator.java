/*
 * Builds bootstrap sensitivity reports for a set of experiment folders. Classification reports
 * read one results CSV per experiment; extraction reports read one CSV per experiment, filtered by
 * field name. Each row's RESULT cell becomes 0/1 TP, FP and FN counts. The list is then
 * bootstrapped with the configured iteration count and sample ratio, and the inherited methods
 * write the per-iteration CSV, compute means and bounds, and append the summary rows.
 */
package com.dorsadex.vds.nlp.statistics.sensitivity;

import com.dorsadex.nlp.uima.util.ElementStatistics;
import com.dorsadex.vds.sdk.run.config.DatasetSensitivityConfiguration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasetSensitivityStatisticsCalculator extends BaseSensitivityStatisticsCalculator {

    private static final Logger logger = LoggerFactory.getLogger(DatasetSensitivityStatisticsCalculator.class);

    private static final String OUTPUT_FOLDER_NAME = "output";
    private static final String STATISTICS_FOLDER_NAME = "statistics";

    private static final String CLASSIFICATION_STATISTIC_FILE_NAME = "label-gold-vs-extracted.csv";
    private static final String RESULT_COLUMN_NAME = "RESULT";
    private static final String TP = "TP";
    private static final String FP = "FP";
    private static final String FN = "FN";

    protected static final String VALUE_BASED_FOLDER = "value_based";
    private static final String FIELD_NAME_COLUMN_NAME = "FIELD_NAME";
    private static final String IE_STATISTIC_FILE_NAME = "gold-vs-extracted.csv";

    /**
     * These paths are relative and are resolved under each experiment's training subfolder.
     */
    private static final Path IE_STATISTIC_OUTPUT_FILE_NAME = Paths.get(OUTPUT_FOLDER_NAME).resolve(STATISTICS_FOLDER_NAME)
            .resolve("final/").resolve(VALUE_BASED_FOLDER).resolve(IE_STATISTIC_FILE_NAME);
    private static final Path CLASSIFICATION_STATISTIC_OUTPUT_FILE_NAME = Paths.get(OUTPUT_FOLDER_NAME).resolve(STATISTICS_FOLDER_NAME)
            .resolve("final/").resolve(CLASSIFICATION_STATISTIC_FILE_NAME);

    /**
     * Writes all summary rows in one call after the loop, so an exception on one experiment leaves
     * no summary rows from this run. On a rerun the per-experiment CSVs are overwritten, while the
     * summary file gains a second set of rows.
     */
    public void calculateClassificationAndSave(Path reportPath, DatasetSensitivityConfiguration configuration, double confidenceLevelDecimalFormat)
            throws IOException {
        // sensitivity report
        ///////////////////////////////////////
        // reportDir
        //  - experiment_name
        //  - experiment_name
        //  - bootstrapping:
        // - - experiment_name.csv
        // - - experiment_name.csv
        // - - final-statistics.csv
        ///////////////////////////////////////
        List<Path> reportExperiments = getExperimentsPaths(reportPath);
        Path sensitivityReportPath = reportPath.resolve(BOOTSTRAPPING_FOLDER_NAME);
        List<FinalSensitivityStatisticsRecord> resultRows = new ArrayList<>();
        // The folder must exist before the per-experiment CSVs are opened; forceMkdir also creates
        // missing parents.
        FileUtils.forceMkdir(sensitivityReportPath.toFile());
        for (Path experimentReportPath : reportExperiments) {
            String experimentName = experimentReportPath.getFileName().toString();
            List<ExperimentStatistics> iterationExperiments = getClassificationExperimentStatistics(experimentReportPath, configuration);
            Path iterationExperimentFile = sensitivityReportPath.resolve(experimentName + CSV_EXTENSION);
            saveExperimentsStatistics(iterationExperimentFile, iterationExperiments);
            ModelSensitivityStatistics finalIterationsStatistics = calculateFinalBootstrappingStatistics(iterationExperiments, confidenceLevelDecimalFormat);
            String finalReportDescription = getFinalReportDescription(experimentReportPath);
            resultRows.add(new FinalSensitivityStatisticsRecord(experimentName, finalReportDescription, finalIterationsStatistics));
        }
        saveSensitivityFinalStatistics(sensitivityReportPath, resultRows);
    }

    /**
     * Repeats the classification flow for each field name, each with its own subfolder and summary
     * file, so each experiment's extraction CSV is read once per field.
     */
    public void calculateIeAndSave(Path reportPath, DatasetSensitivityConfiguration configuration, double confidenceLevelDecimalFormat,
                                   List<String> fieldNames) throws IOException {
        // sensitivity report
        ///////////////////////////////////////
        // reportDir
        //  - experiment_name
        //  - experiment_name
        //  - bootstrapping:
        // - - field_name:
        // - - - experiment_name.csv
        // - - - experiment_name.csv
        // - - - final-statistics.csv
        ///////////////////////////////////////
        List<Path> reportExperiments = getExperimentsPaths(reportPath);
        Path sensitivityReportPath = reportPath.resolve(BOOTSTRAPPING_FOLDER_NAME);
        for (String fieldName : fieldNames) {
            List<FinalSensitivityStatisticsRecord> resultRows = new ArrayList<>();
            Path fieldSensitivityReportPath = sensitivityReportPath.resolve(fieldName);
            FileUtils.forceMkdir(fieldSensitivityReportPath.toFile());
            for (Path experimentReportPath : reportExperiments) {
                String experimentName = experimentReportPath.getFileName().toString();
                List<ExperimentStatistics> iterationExperiments = getIeExperimentStatistics(experimentReportPath, configuration, fieldName);
                Path iterationExperimentFile = fieldSensitivityReportPath.resolve(experimentName + CSV_EXTENSION);
                saveExperimentsStatistics(iterationExperimentFile, iterationExperiments);
                ModelSensitivityStatistics finalIterationsStatistics = calculateFinalBootstrappingStatistics(iterationExperiments, confidenceLevelDecimalFormat);
                String finalReportDescription = getFinalReportDescription(experimentReportPath);
                resultRows.add(new FinalSensitivityStatisticsRecord(experimentName, finalReportDescription, finalIterationsStatistics));
            }
            saveSensitivityFinalStatistics(fieldSensitivityReportPath, resultRows);
        }
    }

    public List<ExperimentStatistics> getClassificationExperimentStatistics(Path reportPath, DatasetSensitivityConfiguration configuration) {
        // A missing or unreadable file yields an empty element list, which leads to no iterations
        // and NaN summary values.
        List<ElementStatistics> elementStatistics = readElementStatistics(reportPath.resolve("training").resolve(CLASSIFICATION_STATISTIC_OUTPUT_FILE_NAME));
        return calculateBootstrapStatistics(elementStatistics, configuration);
    }

    public List<ExperimentStatistics> getIeExperimentStatistics(Path reportPath, DatasetSensitivityConfiguration configuration, String fieldName) {
        List<ElementStatistics> elementStatistics = readFieldElementStatistics(reportPath.resolve("training").resolve(IE_STATISTIC_OUTPUT_FILE_NAME), fieldName);
        return calculateBootstrapStatistics(elementStatistics, configuration);
    }

    private List<ElementStatistics> readElementStatistics(Path filePath) {
        List<ElementStatistics> statistics = new ArrayList<>();
        // withHeader() takes column names from the first row, so RESULT is found by name wherever
        // it sits; getRecords loads every row before any is converted.
        try (CSVParser parser = new CSVParser(Files.newBufferedReader(filePath, StandardCharsets.UTF_8), CSVFormat.RFC4180.withHeader().withSkipHeaderRecord())) {
            parser.getRecords().forEach(row -> statistics.add(parseElementStatistics(row.get(RESULT_COLUMN_NAME))));
        } catch (IOException e) {
            // Errors while opening or reading are only logged, and the method then returns an
            // empty list.
            logger.warn(String.format("Error reading file %s.", filePath), e);
        }
        return statistics;
    }

    private List<ElementStatistics> readFieldElementStatistics(Path filePath, String fieldNameToFilter) {
        List<ElementStatistics> statistics = new ArrayList<>();
        try (CSVParser parser = new CSVParser(Files.newBufferedReader(filePath, StandardCharsets.UTF_8), CSVFormat.RFC4180.withHeader().withSkipHeaderRecord())) {
            parser.getRecords().forEach(row -> {
                // Keeps only rows whose FIELD_NAME matches the requested name exactly, case
                // included.
                if (row.get(FIELD_NAME_COLUMN_NAME).equals(fieldNameToFilter)) {
                    statistics.add(parseElementStatistics(row.get(RESULT_COLUMN_NAME)));
                }
            });
        } catch (IOException e) {
            logger.warn(String.format("Error reading file %s.", filePath), e);
        }
        return statistics;
    }

    /**
     * Each flag is a case-sensitive substring test, so one cell can count as several outcomes, and
     * a cell with none of the three markers adds nothing. Example: a cell holding TP yields counts
     * 1, 0, 0.
     */
    private static ElementStatistics parseElementStatistics(String resultCellValue) {
        return new ElementStatistics()
                .setTp(resultCellValue.contains(TP) ? 1 : 0)
                .setFp(resultCellValue.contains(FP) ? 1 : 0)
                .setFn(resultCellValue.contains(FN) ? 1 : 0);
    }

    private List<ExperimentStatistics> calculateBootstrapStatistics(List<ElementStatistics> elements, DatasetSensitivityConfiguration configuration) {
        // Takes the floored share of the element count, but at least 1. Example: 250 elements with
        // ratio 0.8 give 200, while 1 element with ratio 0.5 gives 0, which is raised to 1. The
        // ratio must not exceed 1, since the sample cannot be larger than the list.
        int sampleSize = Math.max(1, (int) (elements.size() * configuration.getBootstrapTestSetRatio()));
        return getIterationsExperimentStatistics(elements, configuration.getNumberOfBootstrapIteration(), sampleSize);
    }
}
