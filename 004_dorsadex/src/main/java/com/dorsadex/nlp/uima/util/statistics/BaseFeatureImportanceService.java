/*
 * Holds settings shared by the feature importance services, mainly how many top features to report
 * per outcome, which defaults to 50.
 */
package com.dorsadex.nlp.uima.util.statistics;

import java.nio.file.Path;

public abstract class BaseFeatureImportanceService {

    protected static final int TOP_FEATURES_COUNT = 50;

    protected Path outputPath;
    protected Integer featureImportanceCount = TOP_FEATURES_COUNT;

    /**
     * Null or non-positive values are ignored, and the current count is kept.
     */
    public void setFeatureImportanceCount(Integer featureImportanceCount) {
        if (featureImportanceCount != null && featureImportanceCount > 0) {
            this.featureImportanceCount = featureImportanceCount;
        }
    }
}
