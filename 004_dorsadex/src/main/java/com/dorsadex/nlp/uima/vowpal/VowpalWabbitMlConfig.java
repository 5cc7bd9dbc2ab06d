/*
 * Supplies the Vowpal Wabbit variant of the ML configuration. It names the data writer class and
 * the outcome-classifier builder class, and it builds the classify processor and the feature
 * converter. It adds one setting, multi-class classification, to the inherited ones. The setter
 * stores that flag, and the flag is read only when getFeatureConverter builds the converter, so it
 * must be set before that call to have any effect.
 */
package com.dorsadex.nlp.uima.vowpal;

import com.google.common.base.MoreObjects;
import com.dorsadex.mlbridge.ml.SequenceDataWriter;
import com.dorsadex.nlp.uima.api.FeatureConverter;
import com.dorsadex.nlp.uima.api.wrapper.BaseMlConfig;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;

import java.util.Objects;

public class VowpalWabbitMlConfig extends BaseMlConfig {
    /**
     * Defaults to false. It is passed to the converter builder and included in equals, hashCode
     * and toString.
     */
    private boolean isMultiClassClassification = false;

    @Override
    public Class<? extends SequenceDataWriter<?>> getFeatureDataWriter() {
        return AutoMLUnifiedPerDocumentDataWriter.class;
    }

    @Override
    public AutoMLProcessor getClassifyProcessor(String modelFolder) {
        // normalizeScore is an inherited field, and it is handed to the processor with whatever
        // value it holds at call time.
        return new VowpalWabbitClassifyProcessor(modelFolder, normalizeScore);
    }

    @Override
    public FeatureConverter getFeatureConverter(String modelFolder, String featureSource, String preferredClassOrder, String l2Norm, String logNorm) {
        return new ConvertJson2VowpalProcessor.Builder().modelFolder(modelFolder)
                .featureSource(featureSource).preferredClassOrderJson(preferredClassOrder)
                .l2NormFile(l2Norm).logNormFile(logNorm)
                .multiClassClassification(isMultiClassClassification).build();
    }


    @Override
    public String getOutcomeClassifierBuilderClassName() {
        return VowpalWabbitStringOutcomeClassifierBuilder.class.getName();
    }

    public void setMultiClassClassification(boolean isMultiClassClassification) {
        this.isMultiClassClassification = isMultiClassClassification;
    }

    @Override
    public boolean equals(Object o) {
        // The inherited fields are compared first. Only if they match is the type checked and the
        // local flag compared.
        if (!super.equals(o)) {
            return false;
        }

        if (!(o instanceof VowpalWabbitMlConfig)) {
            return false;
        }

        VowpalWabbitMlConfig that = (VowpalWabbitMlConfig) o;

        return isMultiClassClassification == that.isMultiClassClassification;
    }

    @Override
    public int hashCode() {
        // Mixes the inherited hash with the flag, so configs that are equal under equals also get
        // equal hashes.
        return Objects.hash(super.hashCode(), isMultiClassClassification);
    }

    @Override
    public String toString() {
        // Lists the local flag together with the inherited fields that this class reads.
        return MoreObjects.toStringHelper(this)
                .add("isMultiClassClassification", isMultiClassClassification)
                .add("singleValueBased", singleValueBased)
                .add("resampleConfiguration", resampleConfiguration)
                .add("normalizeScore", normalizeScore)
                .add("isValueBasedEvaluation", isValueBasedEvaluation)
                .add("isCaseSensitive", isCaseSensitive)
                .add("isPuncCharPrefixSuffixIncluded", isPuncCharPrefixSuffixIncluded)
                .toString();
    }
}
