/*
 * Builds the attribute names under which explanation results are stored.
 */
package com.dorsadex.vds.nlp.component.explanation.util;

/**
 * Names of the explanation document attributes.
 */
public final class ExplanationUtils {

    private ExplanationUtils() {
    }

    /**
     * @return {@code <prefix>-<modelName>}
     */
    public static String getIeAttributeName(String prefix, String modelName) {
        // Example: prefix "exp" and model "m1" give "exp-m1"; a null part appears as "null".
        return prefix + "-" + modelName;
    }
}
