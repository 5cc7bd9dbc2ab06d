/*
 * Converts unified feature lines into LibLinear training data. It does this by plugging a
 * LibLinear outcome writer and a unified-to-instance converter into the shared conversion run of
 * BaseConvertProcessor. The writer is built for each run in the model folder. It may get a
 * normalizing encoder, chosen from the configured file paths.
 */
package com.dorsadex.vds.nlp.liblinear;

import com.dorsadex.automl.encoder.L2NormFeatureEncoder;
import com.dorsadex.automl.encoder.LogNormFeatureEncoder;
import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.mlbridge.ml.DataWriter;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstanceConverter;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstanceToInstanceConverter;
import com.dorsadex.nlp.uima.liblinear.LibLinearOutcomeDataWriter;
import com.dorsadex.vds.nlp.processor.converter.BaseConvertProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

public class ConvertJson2LibLinearProcessor extends BaseConvertProcessor<Instance<String>> {

    public ConvertJson2LibLinearProcessor(Builder builder) {
        super(builder);
    }

    /**
     * Called once per conversion run by BaseConvertProcessor, after the model folder has been
     * resolved to a directory.
     */
    @Override
    protected DataWriter<String> createDataWriter(File modelFolder) throws IOException {
        return createLibLinearWriter(modelFolder, preferredClassOrderJson);
    }

    @Override
    protected UnifiedInstanceConverter<Instance<String>> createInstanceConverter() {
        return new UnifiedInstanceToInstanceConverter();
    }

    /**
     * Each encoder is attached only if its path is non-empty and names an existing regular file; a
     * missing path, or one naming a directory, is skipped without error.
     */
    private LibLinearOutcomeDataWriter createLibLinearWriter(File modelFolder, String preferredClassOrder) throws FileNotFoundException {
        LibLinearOutcomeDataWriter writer = new LibLinearOutcomeDataWriter(modelFolder, preferredClassOrder);
        if (StringUtils.isNotEmpty(l2NormFile) && Paths.get(l2NormFile).toFile().isFile()) {
            writer.setFeaturesEncoder(new L2NormFeatureEncoder(Paths.get(l2NormFile)));
        }
        // Checked after the L2 file, so when both files exist the log-norm encoder is the one set
        // last on the writer.
        if (StringUtils.isNotEmpty(logNormFile) && Paths.get(logNormFile).toFile().isFile()) {
            writer.setFeaturesEncoder(new LogNormFeatureEncoder(Paths.get(logNormFile)));
        }
        return writer;
    }

    /**
     * Closes the self-typed generic chain so the inherited setters return this Builder and build
     * yields this processor.
     */
    public static class Builder extends BaseConvertProcessor.Builder<ConvertJson2LibLinearProcessor, Builder> {

        @Override
        public ConvertJson2LibLinearProcessor build() {
            return new ConvertJson2LibLinearProcessor(this);
        }
    }
}
