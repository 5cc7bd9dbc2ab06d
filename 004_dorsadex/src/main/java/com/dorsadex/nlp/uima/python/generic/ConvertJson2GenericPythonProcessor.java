/*
 * Reuses the LibLinear JSON conversion processor but writes training data through a
 * GenericPythonOutcomeDataWriter. It can also attach a feature encoder built from a log-norm or
 * L2-norm file. The nested Builder returns this subclass, so callers configure it exactly like the
 * parent.
 */
package com.dorsadex.nlp.uima.python.generic;

import com.dorsadex.automl.encoder.L2NormFeatureEncoder;
import com.dorsadex.automl.encoder.LogNormFeatureEncoder;
import com.dorsadex.mlbridge.ml.DataWriter;
import com.dorsadex.vds.nlp.liblinear.ConvertJson2LibLinearProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

public class ConvertJson2GenericPythonProcessor extends ConvertJson2LibLinearProcessor {

    public ConvertJson2GenericPythonProcessor(ConvertJson2LibLinearProcessor.Builder builder) {
        super(builder);
    }

    @Override
    protected DataWriter<String> createDataWriter(File trainingDirectory) throws FileNotFoundException {
        GenericPythonOutcomeDataWriter dataWriter = new GenericPythonOutcomeDataWriter(trainingDirectory,
                preferredClassOrderJson);
        // A norm file is used only if its path is non-empty and names an existing regular file.
        // When both files exist, the L2 encoder is set after the log one.
        if (StringUtils.isNotEmpty(logNormFile) && Paths.get(logNormFile).toFile().isFile()) {
            dataWriter.setFeaturesEncoder(new LogNormFeatureEncoder(Paths.get(logNormFile)));
        }
        if (StringUtils.isNotEmpty(l2NormFile) && Paths.get(l2NormFile).toFile().isFile()) {
            dataWriter.setFeaturesEncoder(new L2NormFeatureEncoder(Paths.get(l2NormFile)));
        }
        return dataWriter;
    }

    public static class Builder extends ConvertJson2LibLinearProcessor.Builder {

        @Override
        public ConvertJson2GenericPythonProcessor build() {
            return new ConvertJson2GenericPythonProcessor(this);
        }
    }
}
