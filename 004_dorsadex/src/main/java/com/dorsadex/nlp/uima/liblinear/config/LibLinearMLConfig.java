/*
 * Supplies the LibLinear choices for the shared ML configuration. The constructor turns score
 * normalization on. The overrides then return the per-document data writer class, a new classify
 * processor that receives the output folder and the current normalizeScore value, a feature
 * converter built from five string arguments, and the outcome classifier builder's class name.
 */
package com.dorsadex.nlp.uima.liblinear.config;

import com.google.common.base.MoreObjects;
import com.dorsadex.mlbridge.ml.SequenceDataWriter;
import com.dorsadex.nlp.uima.api.FeatureConverter;
import com.dorsadex.nlp.uima.api.wrapper.BaseMlConfig;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.nlp.uima.api.writer.UnifiedStringOutcomeClassifierBuilder;
import com.dorsadex.nlp.uima.liblinear.LibLinerClassifyProcessor;
import com.dorsadex.vds.nlp.liblinear.ConvertJson2LibLinearProcessor;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;

public class LibLinearMLConfig extends BaseMlConfig {

    /**
     * Normalization is switched on here rather than left to the base class, so an instance starts
     * with normalizeScore set to true.
     */
    public LibLinearMLConfig() {
        setNormalizeScore(true);
    }


    @Override
    public Class<? extends SequenceDataWriter<?>> getFeatureDataWriter() {
        return AutoMLUnifiedPerDocumentDataWriter.class;
    }

    @Override
    public AutoMLProcessor getClassifyProcessor(String outputFolder) {
        return new LibLinerClassifyProcessor(outputFolder, normalizeScore);
    }

    @Override
    public FeatureConverter getFeatureConverter(String modelFolder, String featureSourceJsonField, String preferredOutcomesOrderJson, String l2Norm, String logNorm) {
        return new ConvertJson2LibLinearProcessor.Builder()
                .modelFolder(modelFolder)
                .featureSource(featureSourceJsonField)
                .preferredClassOrderJson(preferredOutcomesOrderJson)
                .l2NormFile(l2Norm)
                .logNormFile(logNorm)
                .build();
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("singleValueBased", singleValueBased)
                .add("resampleConfiguration", resampleConfiguration)
                .add("normalizeScore", normalizeScore)
                .add("isValueBasedEvaluation", isValueBasedEvaluation)
                .add("isCaseSensitive", isCaseSensitive)
                .add("isPuncCharPrefixSuffixIncluded", isPuncCharPrefixSuffixIncluded)
                .toString();
    }

    @Override
    public String getOutcomeClassifierBuilderClassName() {
        return UnifiedStringOutcomeClassifierBuilder.class.getName();
    }
}
