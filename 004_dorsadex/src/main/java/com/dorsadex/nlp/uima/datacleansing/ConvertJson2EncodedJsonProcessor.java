/*
 * Plugs a data-cleansing instance converter and a DataCleansingDataWriter into the base conversion
 * processor, so each converted instance is encoded and written as JSON.
 */
package com.dorsadex.nlp.uima.datacleansing;

import com.dorsadex.automl.encoder.L2NormFeatureEncoder;
import com.dorsadex.automl.encoder.LogNormFeatureEncoder;
import com.dorsadex.mlbridge.ml.DataWriter;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstanceConverter;
import com.dorsadex.nlp.uima.api.writer.datacleansing.DataCleansingInstanceWithText;
import com.dorsadex.nlp.uima.api.writer.datacleansing.DataCleansingUnifiedInstanceConverter;
import com.dorsadex.vds.nlp.processor.converter.BaseConvertProcessor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

public class ConvertJson2EncodedJsonProcessor extends BaseConvertProcessor<DataCleansingInstanceWithText> {

    public ConvertJson2EncodedJsonProcessor(Builder builder) {
        super(builder);
    }

    /**
     * Creates data writer which performs feature and outcome encoding for each instance
     * and writes each encoded instance to file features.txt
     */
    @Override
    protected DataWriter<String> createDataWriter(File directory) throws IOException {
        // The writer starts with its default in-memory feature encoder and receives the preferred
        // class order used for outcome encoding.
        DataCleansingDataWriter dataWriter = new DataCleansingDataWriter(directory, preferredClassOrderJson);

        // The encoder is replaced only when the path is non-empty and names an existing regular
        // file; otherwise the default stays.
        if (StringUtils.isNotEmpty(l2NormFile) && Paths.get(l2NormFile).toFile().isFile()) {
            dataWriter.setFeaturesEncoder(new L2NormFeatureEncoder(Paths.get(l2NormFile)));
        }

        // This check runs after the L2 one and calls the same setter, so when both files exist the
        // log-norm encoder is the one kept.
        if (StringUtils.isNotEmpty(logNormFile) && Paths.get(logNormFile).toFile().isFile()) {
            dataWriter.setFeaturesEncoder(new LogNormFeatureEncoder(Paths.get(logNormFile)));
        }

        return dataWriter;
    }

    @Override
    protected UnifiedInstanceConverter<DataCleansingInstanceWithText> createInstanceConverter() {
        return new DataCleansingUnifiedInstanceConverter();
    }

    /**
     * Fluent builder whose build passes itself to the processor constructor.
     */
    public static class Builder extends BaseConvertProcessor.Builder<ConvertJson2EncodedJsonProcessor, Builder> {

        @Override
        public ConvertJson2EncodedJsonProcessor build() {
            return new ConvertJson2EncodedJsonProcessor(this);
        }
    }
}
