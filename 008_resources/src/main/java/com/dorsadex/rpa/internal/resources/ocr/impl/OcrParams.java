/*
 * Names of the parameters the OCR service accepts, plus sets that group them by how they are sent.
 * TASK_ID is a query parameter, and the rest are form or file fields. All sets are immutable and
 * built once when the class loads.
 */
package com.dorsadex.rpa.internal.resources.ocr.impl;

import com.google.common.collect.Sets;

import java.util.Set;

public class OcrParams {

    //multipart params
    public static final String FILE = "file";
    public static final String CORRECT_SKEW = "correctSkew";
    public static final String EXPORT_FORMAT = "exportFormat";
    public static final String XML_WRITE_RECOGNITION_VARIANTS = "xml:writeRecognitionVariants";
    public static final String PROFILE = "profile";
    public static final String LANGUAGE = "language";
    public static final String ENGINE = "engine";
    public static final String CORRECT_ORIENTATION = "correctOrientation";
    public static final String CUSTOM_REGIONS = "customRegions";
    public static final String SKIP_PREPROCESSING = "skipPreprocessing";
    public static final String USE_ONLY_CUSTOM_REGIONS = "useOnlyCustomRegions";
    public static final String USE_WORDS_FROM_DICTIONARY_ONLY = "useWordsFromDictionaryOnly";
    public static final String DICTIONARY = "dictionary";
    public static final String ALPHABET_EXTENSION = "alphabetExtension";
    public static final String PATTERN = "pattern";
    public static final String ALLOWED_REGION_TYPES = "allowedRegionTypes";
    public static final String CUSTOM_ALPHABET = "customAlphabet";
    public static final String SKIP_TEXT_LAYER_EXTRACTION = "skipTextLayerExtraction";
    public static final String ORIGINAL_TEXT = "originalText";
    public static final String REMOVE_NOISE_MODELS = "removeNoiseModels";
    public static final String REMOVE_GARBAGE_SIZE = "removeGarbageSize";
    public static final String DEBUG = "debug";
    public static final String USE_DEFAULT_PATTERN = "useDefaultPattern";
    public static final String DISCARD_COLOR_IMAGE = "discardColorImage";
    public static final String ENHANCE_LOCAL_CONTRAST = "enhanceLocalContrast";
    public static final String PRIORITY = "priority";
    public static final String TIMEOUT = "timeout";

    //query params
    public static final String TASK_ID = "taskId";

    /**
     * Holds 27 names and leaves out TASK_ID. Set.of would throw at class load if a name appeared
     * twice.
     */
    public static final Set<String> ALL_PARAMS = Set.of(FILE, CORRECT_SKEW, EXPORT_FORMAT, XML_WRITE_RECOGNITION_VARIANTS,
            PROFILE, LANGUAGE, ENGINE, CORRECT_ORIENTATION, CUSTOM_REGIONS, SKIP_PREPROCESSING,
            USE_ONLY_CUSTOM_REGIONS, USE_WORDS_FROM_DICTIONARY_ONLY, DICTIONARY, ALPHABET_EXTENSION, PATTERN,
            ALLOWED_REGION_TYPES, CUSTOM_ALPHABET, SKIP_TEXT_LAYER_EXTRACTION, ORIGINAL_TEXT, REMOVE_NOISE_MODELS,
            REMOVE_GARBAGE_SIZE, DEBUG, USE_DEFAULT_PATTERN, DISCARD_COLOR_IMAGE, ENHANCE_LOCAL_CONTRAST,
            PRIORITY, TIMEOUT);

    /**
     * Parameters whose values are raw bytes rather than strings.
     */
    public static final Set<String> BINARY_MULTIPART_PARAMS = Set.of(FILE, PATTERN);

    /**
     * OcrClient.prepareParams sends these string values as .txt file parts instead of plain form
     * fields.
     */
    public static final Set<String> MULTIPART_FOR_PROCESS_IMAGE = Set.of(DICTIONARY, ORIGINAL_TEXT);

    /**
     * The binary parameters together with the text-file parameters above.
     */
    public static final Set<String> PROCESS_IMAGE_ONLY = Set.of(FILE, PATTERN, ORIGINAL_TEXT, DICTIONARY);

    /**
     * Every parameter except file and pattern, so 27 - 2 = 25 names. It still includes dictionary
     * and originalText, which are strings even though processImage uploads them as files.
     * immutableCopy detaches the result from the live difference view.
     */
    public static final Set<String> STRING_PARAMS =
            Sets.difference(ALL_PARAMS, BINARY_MULTIPART_PARAMS).immutableCopy();

    private OcrParams() {
    }
}
