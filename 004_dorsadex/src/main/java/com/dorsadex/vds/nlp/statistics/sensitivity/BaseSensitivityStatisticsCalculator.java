/*
 * Turns per-element confusion counts into bootstrap estimates of precision, recall and F1, and
 * writes them to CSV. A subclass supplies the element list and calls
 * getIterationsExperimentStatistics. That method reshuffles the list once per iteration and scores
 * a fixed-size prefix through calculateExperimentStatistics. saveExperimentsStatistics writes the
 * per-iteration rows, and calculateFinalBootstrappingStatistics reduces them to means and
 * percentile bounds. saveSensitivityFinalStatistics appends those summaries, each paired with its
 * experiment's description text, as rows of a shared summary CSV.
 */
package com.dorsadex.vds.nlp.statistics.sensitivity;

import com.dorsadex.nlp.uima.util.ElementStatistics;
import com.dorsadex.nlp.uima.util.calc.ConfusionMatrixUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FileUtils;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSensitivityStatisticsCalculator {

    private static final Logger logger = LoggerFactory.getLogger(BaseSensitivityStatisticsCalculator.class);

    public static final String BOOTSTRAPPING_FOLDER_NAME = "bootstrapping";
    public static final String EXPERIMENT_DESCRIPTION_FILE_NAME = "description.txt";
    public static final String FINAL_STATISTICS_FILE_NAME = "final-statistics.csv";

    protected static final String CSV_EXTENSION = ".csv";
    /**
     * Column order must match the argument order of printRecord in saveExperimentsStatistics:
     * iteration number first, then the three scores.
     */
    protected static final String[] BOOTSTRAPPING_STATISTICS_HEADERS = {"EXPERIMENT", "PRECISION", "RECALL", "F1"};

    /**
     * These eleven columns mirror the eleven values printed per row in
     * saveSensitivityFinalStatistics; changing one list without the other puts values under the
     * wrong heading.
     */
    protected static final String[] TOTAL_SENSITIVE_MODEL_HEADERS = {"EXPERIMENT", "DESCRIPTION", "MEAN_PRECISION", "MEAN_RECALL", "MEAN_F1",
            "PRECISION_CI_LOWER_BOUND", "PRECISION_CI_UPPER_BOUND",
            "RECALL_CI_LOWER_BOUND", "RECALL_CI_UPPER_BOUND", "F1_CI_LOWER_BOUND", "F1_CI_UPPER_BOUND"};

    /**
     * Returns the immediate subdirectories of reportPath, each treated as one experiment. The
     * bootstrapping output folder sits in the same directory and is filtered out, so earlier
     * output is never scored as an experiment. Plain files are skipped, the listing is not
     * recursive, and Files.list guarantees no order.
     */
    public static List<Path> getExperimentsPaths(Path reportPath) throws IOException {
        Path bootstrappingPath = reportPath.resolve(BOOTSTRAPPING_FOLDER_NAME);
        // The stream holds an open directory handle, so try-with-resources closes it once the list
        // is collected.
        try (Stream<Path> walk = Files.list(reportPath)) {
            return walk.filter(path -> path.toFile().isDirectory() && !path.equals(bootstrappingPath))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Appends one row per record to final-statistics.csv in the given folder, creating the file if
     * needed; I/O failures are rethrown as SdkException carrying the folder path.
     */
    public static void saveSensitivityFinalStatistics(Path experimentReportPath, List<FinalSensitivityStatisticsRecord> statisticsList) {
        Path totalStatFile = experimentReportPath.resolve(FINAL_STATISTICS_FILE_NAME);
        // The header is written only when the file did not exist before this call, so repeated
        // calls add rows under a single header, and a rerun over the same folder keeps the earlier
        // rows.
        final boolean skipHeaderRecord = totalStatFile.toFile().exists();
        try (CSVPrinter formatter = new CSVPrinter(Files.newBufferedWriter(totalStatFile, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND),
                CSVFormat.RFC4180.withHeader(TOTAL_SENSITIVE_MODEL_HEADERS).withSkipHeaderRecord(skipHeaderRecord))) {

            for (FinalSensitivityStatisticsRecord statisticsRecord : statisticsList) {
                String experimentName = statisticsRecord.getExperimentName();
                String description = statisticsRecord.getDescription();
                ModelSensitivityStatistics statistics = statisticsRecord.getModelSensitivityStatistics();
                formatter.printRecord(experimentName, description,
                        statistics.getMeanPrecision(), statistics.getMeanRecall(), statistics.getMeanF1(),
                        statistics.getConfidenceIntervalPrecisionLowBound(), statistics.getConfidenceIntervalPrecisionUpperBound(),
                        statistics.getConfidenceIntervalRecallLowBound(), statistics.getConfidenceIntervalRecallUpperBound(),
                        statistics.getConfidenceIntervalF1LowBound(), statistics.getConfidenceIntervalF1UpperBound());
            }
        } catch (IOException e) {
            throw new SdkException("Sensitivity final statistics cannot be saved in file: " + experimentReportPath, e);
        }
    }

    /**
     * Reduces the per-iteration scores to their means and a two-sided percentile interval. An
     * empty list gives NaN means (0.0 / 0) and NaN percentiles.
     */
    public ModelSensitivityStatistics calculateFinalBootstrappingStatistics(List<ExperimentStatistics> iterationExperiments,
                                                                            double confidenceLevelPercent) {
        double precision = 0.0;
        double recall = 0.0;
        double f1 = 0.0;
        int iterationsNumber = iterationExperiments.size();
        double[] iterationPrecision = new double[iterationsNumber];
        double[] iterationRecall = new double[iterationsNumber];
        double[] iterationF1 = new double[iterationsNumber];
        int index = 0;
        for (ExperimentStatistics experiment : iterationExperiments) {
            precision += experiment.precision;
            recall += experiment.recall;
            f1 += experiment.f1;
            iterationPrecision[index] = experiment.precision;
            iterationRecall[index] = experiment.recall;
            iterationF1[index] = experiment.f1;
            ++index;
        }
        // Example: precisions 0.8, 0.9 and 1.0 over three iterations sum to 2.7, giving a mean of
        // 0.9.
        double meanPrecision = precision / iterationsNumber;
        double meanRecall = recall / iterationsNumber;
        double meanF1 = f1 / iterationsNumber;

        Percentile percentile = new Percentile();
        // The level is expected as a fraction: 0.95 gives low about 5 and high 95, the 5th and
        // 95th percentiles. Percentile accepts only p in (0, 100], so a level of exactly 0 or 1
        // makes one of the evaluate calls throw.
        double low = (1d - confidenceLevelPercent) * 100d;
        double high = confidenceLevelPercent * 100d;
        // Each upper bound is taken at the high percentile and each lower bound at the low one, so
        // each stored upper bound is greater than or equal to its low bound.
        double precisionUpperBound = percentile.evaluate(iterationPrecision, high);
        double precisionLowerBound = percentile.evaluate(iterationPrecision, low);
        double recallUpperBound = percentile.evaluate(iterationRecall, high);
        double recallLowerBound = percentile.evaluate(iterationRecall, low);
        double f1UpperBound = percentile.evaluate(iterationF1, high);
        double f1LowerBound = percentile.evaluate(iterationF1, low);
        return new ModelSensitivityStatistics()
                .setMeanPrecision(meanPrecision)
                .setMeanRecall(meanRecall)
                .setMeanF1(meanF1)
                .setConfidenceIntervalPrecisionUpperBound(precisionUpperBound)
                .setConfidenceIntervalPrecisionLowBound(precisionLowerBound)
                .setConfidenceIntervalRecallUpperBound(recallUpperBound)
                .setConfidenceIntervalRecallLowBound(recallLowerBound)
                .setConfidenceIntervalF1UpperBound(f1UpperBound)
                .setConfidenceIntervalF1LowBound(f1LowerBound);
    }

    /**
     * Reads description.txt from the experiment folder as UTF-8 text. Any read failure, including
     * a missing file, is logged as a warning and replaced with N/A, so a single experiment without
     * a description does not stop the report.
     */
    public String getFinalReportDescription(Path experiment) throws IOException {
        Path descriptionFile = experiment.resolve(EXPERIMENT_DESCRIPTION_FILE_NAME);
        try {
            return FileUtils.readFileToString(descriptionFile.toFile(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.warn("Error reading experiment description file.", e);
            return "N/A";
        }
    }

    /**
     * Produces iterationsNumber scored samples, numbered from 1. The list passed in is reordered
     * in place. sampleSize must not exceed elements.size(), or subList throws
     * IndexOutOfBoundsException.
     */
    protected List<ExperimentStatistics> getIterationsExperimentStatistics(List<ElementStatistics> elements, int iterationsNumber, int sampleSize) {
        List<ExperimentStatistics> results = new ArrayList<>();
        // no elements in the test data set
        if (elements.isEmpty()) {
            // Returning here also avoids calling subList on an empty list, which would fail for
            // any sampleSize of 1 or more; the caller gets no iterations at all.
            return new ArrayList<>();
        }
        for (int i = 1; i <= iterationsNumber; ++i) {
            // shuffle with the iteration number as seed, then take the first sampleSize elements
            Collections.shuffle(elements, new Random(i));
            // Each sample has no repeated elements and is scored at once, because the next shuffle
            // reorders the list that this subList view reads from. Fixed seeds 1, 2, 3 and so on
            // reproduce the same samples for the same input order.
            results.add(calculateExperimentStatistics(elements.subList(0, sampleSize), i));
        }
        return results;
    }

    /**
     * Sums the TP, FP and FN counts of the whole sample first and derives the metrics once from
     * the totals, so the result is not an average of per-element scores.
     */
    protected ExperimentStatistics calculateExperimentStatistics(List<ElementStatistics> elements, int experimentNumber) {
        int totalTp = 0;
        int totalFp = 0;
        int totalFn = 0;
        for (ElementStatistics element : elements) {
            totalTp += element.getTp();
            totalFp += element.getFp();
            totalFn += element.getFn();
        }
        double precision = ConfusionMatrixUtils.precision(totalTp, totalFp);
        double recall = ConfusionMatrixUtils.recall(totalTp, totalFn);
        // Harmonic mean of the two values, guarded against 0/0 when both are zero. Example:
        // precision 0.8 and recall 0.6 give 0.96 / 1.4, about 0.686.
        double f1 = (precision + recall) == 0.0 ? 0.0 : (2.0 * precision * recall) / (precision + recall);
        return new ExperimentStatistics(precision, recall, f1, experimentNumber);
    }

    /**
     * Writes one row per iteration. Opening the writer with no options replaces any earlier
     * content of the file, unlike the appended summary file. I/O failures become SdkException with
     * the file path.
     */
    protected void saveExperimentsStatistics(Path experimentBoostrappingFile, List<ExperimentStatistics> iterationExperiments) {
        try (CSVPrinter formatter = new CSVPrinter(Files.newBufferedWriter(experimentBoostrappingFile, StandardCharsets.UTF_8),
                CSVFormat.RFC4180.withHeader(BOOTSTRAPPING_STATISTICS_HEADERS))) {

            for (ExperimentStatistics experimentRecord : iterationExperiments) {
                formatter.printRecord(experimentRecord.experiment, experimentRecord.precision, experimentRecord.recall, experimentRecord.f1);
            }
        } catch (IOException e) {
            throw new SdkException("Sensitivity final statistics cannot be saved in file: " + experimentBoostrappingFile, e);
        }
    }

    /**
     * Mutable holder for one experiment's summary: three means, plus a lower and an upper bound
     * for each metric. Setters return this for chaining, and any field left unset stays 0.0.
     */
    public final static class ModelSensitivityStatistics {

        private double meanPrecision;
        private double meanRecall;
        private double meanF1;
        private double confidenceIntervalPrecisionUpperBound;
        private double confidenceIntervalPrecisionLowBound;
        private double confidenceIntervalRecallUpperBound;
        private double confidenceIntervalRecallLowBound;
        private double confidenceIntervalF1UpperBound;
        private double confidenceIntervalF1LowBound;

        public final ModelSensitivityStatistics setMeanPrecision(double meanPrecision) {
            this.meanPrecision = meanPrecision;
            return this;
        }

        public final ModelSensitivityStatistics setMeanRecall(double meanRecall) {
            this.meanRecall = meanRecall;
            return this;
        }

        public final ModelSensitivityStatistics setMeanF1(double meanF1) {
            this.meanF1 = meanF1;
            return this;
        }

        public final ModelSensitivityStatistics setConfidenceIntervalF1UpperBound(double confidenceIntervalF1UpperBound) {
            this.confidenceIntervalF1UpperBound = confidenceIntervalF1UpperBound;
            return this;
        }

        public final ModelSensitivityStatistics setConfidenceIntervalF1LowBound(double confidenceIntervalF1LowBound) {
            this.confidenceIntervalF1LowBound = confidenceIntervalF1LowBound;
            return this;
        }

        public final ModelSensitivityStatistics setConfidenceIntervalPrecisionUpperBound(double confidenceIntervalPrecisionUpperBound) {
            this.confidenceIntervalPrecisionUpperBound = confidenceIntervalPrecisionUpperBound;
            return this;
        }

        public final ModelSensitivityStatistics setConfidenceIntervalPrecisionLowBound(double confidenceIntervalPrecisionLowBound) {
            this.confidenceIntervalPrecisionLowBound = confidenceIntervalPrecisionLowBound;
            return this;
        }

        public final ModelSensitivityStatistics setConfidenceIntervalRecallUpperBound(double confidenceIntervalRecallUpperBound) {
            this.confidenceIntervalRecallUpperBound = confidenceIntervalRecallUpperBound;
            return this;
        }

        public final ModelSensitivityStatistics setConfidenceIntervalRecallLowBound(double confidenceIntervalRecallLowBound) {
            this.confidenceIntervalRecallLowBound = confidenceIntervalRecallLowBound;
            return this;
        }

        public final double getMeanPrecision() {
            return meanPrecision;
        }

        public final double getMeanRecall() {
            return meanRecall;
        }

        public final double getMeanF1() {
            return meanF1;
        }

        public final double getConfidenceIntervalPrecisionUpperBound() {
            return confidenceIntervalPrecisionUpperBound;
        }

        public final double getConfidenceIntervalPrecisionLowBound() {
            return confidenceIntervalPrecisionLowBound;
        }

        public final double getConfidenceIntervalRecallUpperBound() {
            return confidenceIntervalRecallUpperBound;
        }

        public final double getConfidenceIntervalRecallLowBound() {
            return confidenceIntervalRecallLowBound;
        }

        public final double getConfidenceIntervalF1UpperBound() {
            return confidenceIntervalF1UpperBound;
        }

        public final double getConfidenceIntervalF1LowBound() {
            return confidenceIntervalF1LowBound;
        }
    }

    /**
     * One row of the summary CSV: the experiment folder name, its description text and its
     * computed statistics, all fixed at construction.
     */
    public final static class FinalSensitivityStatisticsRecord {

        private String experimentName;
        private String description;
        private ModelSensitivityStatistics modelSensitivityStatistics;

        public FinalSensitivityStatisticsRecord(String experimentName, String description,
                                                ModelSensitivityStatistics modelSensitivityStatistics) {
            this.experimentName = experimentName;
            this.description = description;
            this.modelSensitivityStatistics = modelSensitivityStatistics;
        }

        public final String getExperimentName() {
            return experimentName;
        }

        public final String getDescription() {
            return description;
        }

        public final ModelSensitivityStatistics getModelSensitivityStatistics() {
            return modelSensitivityStatistics;
        }
    }

    /**
     * Scores of one bootstrap iteration. Here experiment is the 1-based iteration number, not the
     * experiment folder, and this class and its subclasses read the fields directly.
     */
    public static class ExperimentStatistics {
        protected final double precision;
        protected final double recall;
        protected final double f1;

        protected final int experiment;

        public ExperimentStatistics(double precision, double recall, double f1, int experiment) {
            this.precision = precision;
            this.recall = recall;
            this.f1 = f1;
            this.experiment = experiment;
        }
    }
}
