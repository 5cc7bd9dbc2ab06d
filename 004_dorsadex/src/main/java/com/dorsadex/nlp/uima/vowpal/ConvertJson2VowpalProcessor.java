/*
 * Builds the training-data writer and instance converter for a conversion run that emits Vowpal
 * Wabbit text. The builder's multiClassClassification flag selects multiclass or binary outcome
 * encoding in the writer. If the inherited l2NormFile or logNormFile settings name existing files,
 * the default feature encoder is replaced by a normalizing one. The instance converter turns
 * unified instances into string-outcome instances for that writer.
 */
package com.dorsadex.nlp.uima.vowpal;

import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.mlbridge.ml.DataWriter;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstanceConverter;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstanceToInstanceConverter;
import com.dorsadex.vds.nlp.processor.converter.BaseConvertProcessor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

public class ConvertJson2VowpalProcessor extends BaseConvertProcessor<Instance<String>> {

    private final boolean multiClassClassification;

    public ConvertJson2VowpalProcessor(Builder builder) {
        super(builder);
        this.multiClassClassification = builder.multiClassClassification;
    }

    @Override
    protected DataWriter<String> createDataWriter(File modelFolder) throws IOException {
        VowpalWabbitDataWriter vowpalWabbitDataWriter = new VowpalWabbitDataWriter(modelFolder, multiClassClassification);
        // An empty or missing setting, or a path that is not a regular file, is ignored, and the
        // writer keeps the plain encoder set in its constructor.
        if (StringUtils.isNotEmpty(l2NormFile)) {
            if (Paths.get(l2NormFile).toFile().isFile()) {
                vowpalWabbitDataWriter.setFeaturesEncoder(new VowpalL2NormWabbitFeatureEncoder(Paths.get(l2NormFile)));
            }
        }
        // This check runs after the L2 one, so when both files exist the log-norm encoder replaces
        // the L2 encoder; the two are never combined.
        if (StringUtils.isNotEmpty(logNormFile)) {
            if (Paths.get(logNormFile).toFile().isFile()) {
                vowpalWabbitDataWriter.setFeaturesEncoder(new VowpalLogNormWabbitFeatureEncoder(Paths.get(logNormFile)));
            }
        }
        return vowpalWabbitDataWriter;
    }

    @Override
    protected UnifiedInstanceConverter<Instance<String>> createInstanceConverter() {
        return new UnifiedInstanceToInstanceConverter();
    }

    public static class Builder extends BaseConvertProcessor.Builder<ConvertJson2VowpalProcessor, ConvertJson2VowpalProcessor.Builder> {
        private boolean multiClassClassification;

        public ConvertJson2VowpalProcessor.Builder multiClassClassification(boolean multiClassClassification) {
            this.multiClassClassification = multiClassClassification;
            return this;
        }

        @Override
        public ConvertJson2VowpalProcessor build() {
            return new ConvertJson2VowpalProcessor(this);
        }
    }
}
