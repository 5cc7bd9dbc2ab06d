/*
 * Builds tf-idf model file paths from a model directory and a frequency key. getModelPath
 * dispatches on the key to the tf or df helper, and both helpers share one path formatter.
 */
package com.dorsadex.nlp.uima.annotator.tfidf;

public class TfIdfFEAnnotatorUtil {

    private TfIdfFEAnnotatorUtil() {
    }

    public static String getModelPath(String freqType, String modelDir) {
        switch (freqType) {
            case FrequencyType.TF:
                return tfModelPath(modelDir);
            case FrequencyType.DF:
                return dfModelPath(modelDir);
            default:
                // Any other key is rejected, including differently cased ones such as "TF". A null
                // key makes the string switch throw NullPointerException.
                throw new IllegalArgumentException("Type " + freqType + " is not supported");
        }
    }

    public static String dfModelPath(String modelDir) {
        return buildModelPath(FrequencyType.DF, modelDir);
    }

    public static String tfModelPath(String modelDir) {
        return buildModelPath(FrequencyType.TF, modelDir);
    }

    private static String buildModelPath(String freqType, String modelDir) {
        // Joins the parts with a literal '/': directory "models" with key "df" gives
        // "models/df_tfidf_extractor.dat".
        return modelDir + '/' + freqType + "_tfidf_extractor.dat";
    }
}
