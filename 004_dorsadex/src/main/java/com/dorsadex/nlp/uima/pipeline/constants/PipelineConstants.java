/*
 * Collects string constants used across the pipeline: parameter keys (mostly prefixed PARAM_),
 * file names, file-name suffixes and relative directory names. Directory constants end with a
 * slash and suffix constants start with a dot, so each can be joined straight to a neighbouring
 * path part. The class cannot be instantiated and has no behaviour.
 */
package com.dorsadex.nlp.uima.pipeline.constants;

public final class PipelineConstants {

    /**
     * Private, so the class is used only through its static fields.
     */
    private PipelineConstants() {
    }

    public static final String PARAM_FEATURE_SOURCE = "featureSource";
    /**
     * The value is spelled the same as the l2NormFile step of the converter builder used in
     * LibLinearMLConfig.
     */
    public static final String PARAM_L2_NORM_FILE = "l2NormFile";
    public static final String PARAM_CHECKER_MODEL_FOLDER = "checkerModelFolder";
    public static final String PARAM_COMPONENT_REGISTER_PATH = "componentRegister";
    public static final String PARAM_FIELD_NAME = "fieldName";
    public static final String PARAM_FIELDS = "fields";
    public static final String PARAM_KEEP_ONLY_ANSWERS = "keepOnlyAnswers";
    public static final String PARAM_PREPROCESSOR_CONFIGURATIONS = "preprocessorConfigurations";
    public static final String PARAM_TOKENIZER_IDS_FILE = "tokenizerIdsFile";
    public static final String PARAM_TOKENIZER_STATISTICS_FOLDER = "tokenizerStatisticsFolder";
    /**
     * This is a parameter key. The file name itself, with its .csv extension, is the separate
     * constant AGGREGATED_TOKENIZER_STATISTICS_FILE_NAME.
     */
    public static final String PARAM_AGGREGATED_TOKENIZER_STATISTICS_FILE = "aggregatedTokenizerStatistics";
    public static final String AGGREGATED_TOKENIZER_STATISTICS_FILE_NAME = "aggregated-tokenizer-statistics.csv";
    /**
     * Same value as ConfigurationConstants.SEQUENCE_OF_OUTCOME_PROCESSOR_CLASS_NAME; the two must
     * change together to stay in step.
     */
    public static final String PARAM_SEQUENCE_OF_OUTCOME_PROCESSOR_CLASS_NAME = "sequenceOfOutcomeProcessorClassName";

    public static final String TOKENIZER_IDS_FILE_NAME = "tokenizer-ids.txt";

    public static final String BEST_EXPERIMENT_FILE_NAME = "best-experiment.txt";

    public static final String EVALUATION_RESULTS_FILE_NAME = "evaluation-results.txt";
    public static final String AVG_EVALUATION_RESULTS_FILE_NAME = "avg-evaluation-results.txt";
    /**
     * These two start with an underscore and have no extension, unlike most file names here.
     */
    public static final String NUMBER_OF_DOCUMENTS_BY_FIELD_FILENAME = "_number_of_documents_by_field";
    public static final String NUMBER_OF_DOCUMENTS_BY_CLASS_FILENAME = "_number_of_documents_by_class";
    public static final String PARAMETERS_FILE_NAME = "parameters.json";
    public static final String EXTRACTOR_IDS_FILE_NAME = "extractor-ids.txt";
    public static final String HEURISTIC_RESULTS_FOLDER = "heuristic";
    public static final String HEURISTIC_RESULTS_FILE_NAME = "heuristic-results.csv";
    public static final String PARAM_LANGUAGE_MODEL_FOLDER = "languageModelFolder";
    public static final String SET_BY_CATEGORY_FILE_NAME = "setByCategory.txt";

    /**
     * Same literal as ConfigurationConstants.PARAM_WORKING_DIR, so either constant yields the same
     * key.
     */
    public static final String PARAM_WORKING_DIR = "workingDir";
    public static final String PARAM_TRAIN_SET_DIR = "trainSetDir";
    public static final String PARAM_TEST_SET_DIR = "testSetDir";
    public static final String PARAM_SPLIT_PRE_DIR = "splitPreDir";
    public static final String PARAM_SPLIT_DIR = "splitDir";
    /**
     * Suffixes start with a dot and are appended to a base name; for example, a base of fold1
     * gives fold1.results.json.
     */
    public static final String EVALUATION_RESULTS_FILE_SUFFIX = ".results.json";
    public static final String EVALUATION_DOCUMENT_RESULT_FILE_SUFFIX = ".documentResult.json";

    /**
     * Written as a full relative path that begins with RESOURCES_DIR's value; changing
     * RESOURCES_DIR does not change this one.
     */
    public static final String HISTORICAL_LOOKUP_DIR = "resources/lookup/";
    public static final String CORRECTIONS_DIR = "corrections/";
    /**
     * Ends with a slash so a file name can follow without a separator; for example, appending
     * tokenizer-ids.txt gives resources/tokenizer-ids.txt.
     */
    public static final String RESOURCES_DIR = "resources/";
    public static final String REF_DATA_DIR = "ref-data/";
    public static final String DICTIONARIES_DIR = "dictionaries/";
    public static final String TEST_SET_DIR = "test-set/";
    public static final String REPLACER_DIR = "Replacer/";
    public static final String DEFAULT_FIELD_NAME = "default";
    public static final String MODEL_RESULTS_ZIP_FILE = "model-results.zip";
    /**
     * Starts with an underscore, like the two document-count file names above.
     */
    public static final String SPLIT_ALL_DOCUMENTS = "_all";
    public static final String FE_BENCHMARK_RESULTS_FILE = "fe-benchmark-result.csv";
    public static final String ANNOTATOR_BENCHMARK_RESULTS_FILE = "annotator-benchmark-result.csv";
    public static final String EXPERIMENT_COMBINED_RESULTS = "combined-results";
    /**
     * Has no extension, while the chart name on the next line ends in .png.
     */
    public static final String SCORE_ACCURACY_MODEL_FILE_NAME = "score-accuracy-model";
    public static final String SCORE_ACCURACY_CHART_FILE_NAME = "score-accuracy-chart.png";
    public static final String BEST_FEATURES_NORMS_FILE_NAME = "best-features-norms.csv";
    public static final String FILTERED_FEATURES_FILE_NAME = "filtered-features.txt";
    public static final String BEST_EXTRACTORS_IDS_FILE_NAME = "extractors-id-best.txt";
    /**
     * Unlike the other directory constants this one has no trailing slash, so a separator must be
     * added before a file name is appended.
     */
    public static final String CHECKER_MODEL_DIR = "checker-model";

    /**
     * These five directory names each end with a slash and can be chained, for example STATISTICS
     * then RAW_DIR giving statistics/raw/.
     */
    public static final String STATISTICS = "statistics/";
    public static final String RAW_DIR = "raw/";
    public static final String FINAL_DIR = "final/";
    public static final String FEATURES_DIR = "features/";
    public static final String FEATURES_IMPORTANCE_DIR = "features-importance/";
    public static final String SCORE_ACCURACY_DIR = "score-accuracy/";

    /**
     * A file name with two dots; it carries no separate extension constant.
     */
    public static final String MODEL_HPO_PARAMS_FILE = "model.hpo.params";
    public static final String HPO_ALGORITHM_STATISTICS_FILE = "hpo-algorithm-statistics.csv";

    /**
     * The two statistics file names differ only in heuristic versus liblinear, and both end in
     * .csv.
     */
    public static final String FEATURE_IMPORTANCE_HEURISTIC_STATISTICS_FILE = "top-important-heuristic-features-statistics.csv";
    public static final String FEATURE_IMPORTANCE_LIBLINEAR_STATISTICS_FILE = "top-important-liblinear-features-statistics.csv";
}
