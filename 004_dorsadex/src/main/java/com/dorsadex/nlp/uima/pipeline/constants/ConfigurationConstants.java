/*
 * Holds the string literals used to name pipeline configuration entries, so that every use of a
 * key refers to one shared spelling. Most constants are keys. A few are values instead: the two ML
 * type names and the empty gold class marker. The class cannot be instantiated and has no
 * behaviour.
 */
package com.dorsadex.nlp.uima.pipeline.constants;

public final class ConfigurationConstants {

    /**
     * Private, so the class is used only through its static fields.
     */
    private ConfigurationConstants() {
    }

    public static final String ANNOTATORS = "annotators";
    public static final String PARAM_FE_CONFIG_FOLDER = "feConfigFolder";
    /**
     * Has the same value as PipelineConstants.PARAM_SEQUENCE_OF_OUTCOME_PROCESSOR_CLASS_NAME;
     * changing only one of them makes the two spellings differ.
     */
    public static final String SEQUENCE_OF_OUTCOME_PROCESSOR_CLASS_NAME = "sequenceOfOutcomeProcessorClassName";
    /**
     * The key is the short literal FE, not the words used in the Java name.
     */
    public static final String FEATURE_EXTRACTORS = "FE";
    public static final String NORMALIZERS = "normalizers";
    public static final String GOLD_DATA_ANALYZERS = "goldDataAnalyzers";
    public static final String ML_CONFIG = "mlConfig";
    public static final String TRAINING_ARGUMENTS = "trainingArguments";
    public static final String BALANCED_TRAINING_ARGUMENTS = "balancedTrainingArguments";
    public static final String PREFERRED_OUTCOMES_ORDER = "preferredOutcomesOrder";
    public static final String PARAM_APPLY_CHECKER_MODEL_ON_EXECUTION = "applyCheckerModelOnExecution";
    public static final String PARAM_AUTO_ML_DOCUMENT_PARSER = "autoMLDocumentParser";
    public static final String PARAM_PREPROCESSORS = "preprocessors";
    public static final String DATA_WRITER_CLASS_NAME = "dataWriterClassName";
    public static final String CLASSIFIER_JAR_PATH = "classifierJarPath";
    public static final String CONFIGURATION_FILE_PATH = "configurationFilePath";
    public static final String PARAM_LOG_FE_PERFORMANCE_STATISTICS = "logFePerformanceStatistics";
    /**
     * Deprecated keys stay public with their original values, so code that still refers to them
     * keeps compiling; deleting or renaming one breaks that code.
     */
    @Deprecated
    public static final String SKIP_PAGES_WITHOUT_GOLDS = "skipPagesWithoutGolds";
    /**
     * Same literal as PipelineConstants.PARAM_WORKING_DIR.
     */
    public static final String PARAM_WORKING_DIR = "workingDir";
    public static final String PARAM_CHUNKING_CLASS = "chunkingClass";
    public static final String PARAM_FOLD_NAME = "foldName";
    public static final String PARAM_REBALANCE_TRAINING_SET = "rebalanceTrainingSet";
    public static final String PARAM_COMPRESS_FEATURES = "compressFeatures";
    @Deprecated
    public static final String PARAM_RM_DUP_NON_TOKENS_WITH_SAME_VALUE_AS_GOLD = "removeDupValueTokens";
    public static final String PARAM_IGNORE_DOCUMENT_WITH_SAME_GOLDS = "ignoreSameDocument";
    public static final String PARAM_KEEP_ONLY_HIGHEST_SCORED_CHUNKS = "keepOnlyHighestScoredChunks";
    /**
     * The time-limit and timeout-count keys come in two pairs, one for feature extractors and one
     * for annotators, and each value repeats its Java name in camel case.
     */
    public static final String PARAM_FEATURE_EXTRACTOR_TIME_LIMIT = "featureExtractorTimeLimit";
    public static final String PARAM_NUMBER_OF_FEATURE_EXTRACTOR_TIMEOUTS_TO_BAN = "numberOfFeatureExtractorTimeoutsToBan";
    public static final String PARAM_ANNOTATOR_TIME_LIMIT = "annotatorTimeLimit";
    public static final String PARAM_NUMBER_OF_ANNOTATOR_TIMEOUTS_TO_BAN = "numberOfAnnotatorTimeoutsToBan";
    public static final String PARAM_FOCUS_CLASS_NAME = "focusTClass";
    public static final String PARAM_SEARCH_CLASS_NAME = "searchTClass";
    /**
     * The GLOBAL_PARAM_ prefix exists only in the Java names; the values carry no prefix.
     */
    public static final String GLOBAL_PARAM_USE_FULL_TRAINING_SET_FOR_PREEVAL = "useFullTrainSetForPreeval";
    public static final String GLOBAL_PARAM_PRE_EVAL_NUM_FOLDS = "preEvalNumFolds";
    public static final String GLOBAL_PARAM_FULL_EVAL_NUM_FOLDS = "fullEvalNumFolds";
    /**
     * The value matches the name of the normalizeScore field that LibLinearMLConfig sets in its
     * constructor.
     */
    public static final String PARAM_NORMALIZE_SCORE = "normalizeScore";
    public static final String PARAM_HISTORICAL_DATA = "historicalData";
    public static final String PARAM_HISTORICAL_PER_SUBMODEL_DATA = "historicalPerSubmodelData";
    public static final String PARAM_META_DATA_DIR = "metaDataDir";
    public static final String PARAM_HOLD_OUT_TEST_CUT_OFF = "holdOutTestCutOff";
    public static final String PARAM_HOLD_OUT_DS_ORDER = "holdOutDsOrder";
    @Deprecated
    public static final String PARAM_WINDOW_SIZE_AROUND_GOLD_AND_NER = "windowSizeAroundGoldAndNer";
    @Deprecated
    public static final String PARAM_NER_CANDIDATES = "nerCandidates";
    public static final String PARAM_SKIP_DOCUMENTS_WITHOUT_TAG = "skipDocumentsWithoutTag";
    public static final String PARAM_POSTPROCESSORS = "postProcessors";
    public static final String PARAM_RESOURCES_DIR = "resourcesDir";
    public static final String PARAM_STATISTICS_CALCULATORS = "statisticsCalculators";
    /**
     * The Java name starts with MAX, but the value is fieldsInParallel with no max in it.
     */
    public static final String PARAM_MAX_FIELDS_IN_PARALLEL = "fieldsInParallel";

    /**
     * A dotted key equal to ML_CONFIG's value followed by .type. It is written out as a literal,
     * so a change to ML_CONFIG does not carry over to it.
     */
    public static final String ML_CONFIG_TYPE = "mlConfig.type";
    /**
     * This and VW below are type names rather than parameter keys; their exact letter case is part
     * of the value.
     */
    public static final String ML_CONFIG_LIB_LINEAR = "LibLinear";
    public static final String ML_CONFIG_VW = "VW";

    /**
     * A class value rather than a key, written with underscores on both sides.
     */
    public static final String EMPTY_GOLD_CLASS = "_EMPTY_";

    public static final String PARAM_MAX_EXPERIMENTS_IN_PARALLEL = "maxExperimentsInParallel";

    public static final String PARAM_EXTENDED_CROSS_VALIDATION = "extendedCrossValidation";

    public static final String SEARCH_ENGINE_FE_LIMIT = "searchEngineFeLimit";

    public static final String DATA_CLEANSING_MODE = "dataCleansing";

    public static final String SENSITIVITY_ANALYSIS_TYPE = "sensitivityAnalysisType";

    public static final String CONFIDENCE_INTERVAL = "confidenceInterval";

    public static final String ENABLE_FEATURE_IMPORTANCE_EXPLANATION = "enableFeatureImportanceExplanation";
    public static final String FEATURE_IMPORTANCE_COUNT = "featureImportanceCount";
    public static final String DEFAULT_HYBRID_SUB_MODEL_CLASS = "defaultHybridSubModelClass";
    public static final String DEFAULT_HYBRID_BUCKET_SIZE = "defaultHybridBucketSize";
}
