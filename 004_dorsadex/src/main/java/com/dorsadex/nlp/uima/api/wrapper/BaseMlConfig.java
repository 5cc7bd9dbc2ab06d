/*
 * Base of per-backend ML settings. Subclasses supply the data writer class, classify processor,
 * feature converter and classifier builder name. The shared fields are flags and an optional
 * resample configuration set through the setters before use. Two configs are equal only when they
 * are of the exact same class and all shared fields match. Fields that subclasses add are not part
 * of equals or hashCode unless the subclass overrides them.
 */
package com.dorsadex.nlp.uima.api.wrapper;

import com.dorsadex.mlbridge.ml.SequenceDataWriter;
import com.dorsadex.nlp.uima.api.FeatureConverter;
import com.dorsadex.nlp.uima.api.balancing.resample.ResampleConfiguration;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;

import java.util.Objects;

/**
 * Settings of one machine-learning backend: which writer, converter, classify processor and
 * classifier builder a training or evaluation run uses.
 */
public abstract class BaseMlConfig {

    protected boolean singleValueBased;
    /**
     * May be null; compared by value through ResampleConfiguration.equals.
     */
    protected ResampleConfiguration resampleConfiguration;
    protected boolean normalizeScore;
    protected boolean isValueBasedEvaluation;
    protected boolean isCaseSensitive;
    protected boolean isPuncCharPrefixSuffixIncluded;

    public abstract Class<? extends SequenceDataWriter<?>> getFeatureDataWriter();

    public abstract AutoMLProcessor getClassifyProcessor(String modelFolder);

    /**
     * The string arguments are passed through unchanged to each backend's converter.
     */
    public abstract FeatureConverter getFeatureConverter(String modelFolder, String featureSource, String preferredOrderJson,
            String l2Norm, String logNorm);

    public abstract String getOutcomeClassifierBuilderClassName();

    public void setSingleValueBased(boolean singleValueBased) {
        this.singleValueBased = singleValueBased;
    }

    public void setResampleConfiguration(ResampleConfiguration resampleConfiguration) {
        this.resampleConfiguration = resampleConfiguration;
    }

    public void setNormalizeScore(boolean normalizeScore) {
        this.normalizeScore = normalizeScore;
    }

    public void setValueBasedEvaluation(boolean valueBasedEvaluation) {
        isValueBasedEvaluation = valueBasedEvaluation;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        isCaseSensitive = caseSensitive;
    }

    public void setPuncCharPrefixSuffixIncluded(boolean puncCharPrefixSuffixIncluded) {
        isPuncCharPrefixSuffixIncluded = puncCharPrefixSuffixIncluded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so two different backend subclasses never compare equal
        // even with identical settings.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseMlConfig that = (BaseMlConfig) o;
        return singleValueBased == that.singleValueBased
                && normalizeScore == that.normalizeScore
                && isValueBasedEvaluation == that.isValueBasedEvaluation
                && isCaseSensitive == that.isCaseSensitive
                && isPuncCharPrefixSuffixIncluded == that.isPuncCharPrefixSuffixIncluded
                && Objects.equals(resampleConfiguration, that.resampleConfiguration);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal configs hash alike.
        return Objects.hash(singleValueBased, resampleConfiguration, normalizeScore, isValueBasedEvaluation, isCaseSensitive,
                isPuncCharPrefixSuffixIncluded);
    }
}
