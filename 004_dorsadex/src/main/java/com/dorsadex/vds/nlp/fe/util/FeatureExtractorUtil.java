/*
 * Reports the concrete class of a feature extractor, looking through any number of nested
 * ContextFeatureExtractor wrappers to the innermost one.
 */
package com.dorsadex.vds.nlp.fe.util;

import com.dorsadex.nlp.uima.fe.context.ContextFeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;

public class FeatureExtractorUtil {
    private FeatureExtractorUtil() {
    }

    public static Class getFeatureExtractorClass(FeatureExtractor featureExtractor) {
        return featureExtractor instanceof ContextFeatureExtractor
                ? unwrapExtractor(featureExtractor).getClass()
                : featureExtractor.getClass();
    }

    /**
     * Recurses because a wrapper's inner extractor may itself be a wrapper; it stops at the first
     * non-wrapper and returns that object.
     */
    private static FeatureExtractor unwrapExtractor(FeatureExtractor extractor) {
        if (extractor instanceof ContextFeatureExtractor) {
            return unwrapExtractor(((ContextFeatureExtractor) extractor).getExtractor());
        }

        return extractor;
    }
}
