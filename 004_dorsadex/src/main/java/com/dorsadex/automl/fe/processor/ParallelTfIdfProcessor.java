/*
 * Turns each classification document into one feature instance and hands it to a pluggable writer,
 * using two tf-idf extractors ("df" by document frequency, "tf" by token frequency) that share one
 * counts extractor. The Builder collects the settings. initialize builds the writer reflectively
 * for the folder languageModelFolder/instances and turns on compression when the writer supports
 * it. initExtractors registers the tf-idf extractors and then delegates to the base class. process
 * puts the document in a read-only mode that shows gold elements, extracts and writes its
 * instance, and restores the previous mode.
 */
package com.dorsadex.automl.fe.processor;

import com.dorsadex.automl.fe.annotator.BaseClassificationFeatureExtractionProcessor;
import com.dorsadex.document.AutoMLDocument;
import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.nlp.uima.api.writer.CompressionSupportWriter;
import com.dorsadex.nlp.uima.api.writer.ParallelInstanceDataWriter;
import com.dorsadex.nlp.uima.fe.context.Context;
import com.dorsadex.nlp.uima.fe.context.CountContextFeatureExtractor;
import com.dorsadex.nlp.uima.fe.context.operation.Operations;
import com.dorsadex.nlp.uima.fe.tfidf.TfidfExtractor;
import com.dorsadex.nlp.uima.util.JsonSerializationUtil;
import com.dorsadex.vds.nlp.uima.model.DocumentMode;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.fe.LowerCaseWordshapeFE;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class  ParallelTfIdfProcessor extends BaseClassificationFeatureExtractionProcessor {

    /**
     * The writer is constructed with this subfolder of languageModelFolder, and each instance name
     * is the document id plus the suffix below, so document "d1" is written as "d1.instances".
     */
    protected static final String INSTANCES_FOLDER_NAME = "instances";
    protected static final String INSTANCES_FILE_SUFFIX = ".instances";

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Parameters.
     */

    private String countsExtractorJson;

    /**
     * Applied only when the writer implements CompressionSupportWriter; it is not used otherwise.
     */
    private boolean compressFeatures;

    /**
     * Built once in initialize from writerClass and then used by every process call.
     */
    private ParallelInstanceDataWriter writer;

    /**
     * The class must declare a constructor taking a single File, which receives the instances
     * folder.
     */
    private Class<? extends ParallelInstanceDataWriter> writerClass;

    /**
     * Creates new processor instance using builder.
     */
    public ParallelTfIdfProcessor(Builder builder) {
        // The base builder settings are applied before this class copies its own three fields.
        super(builder);
        compressFeatures = builder.compressFeatures;
        countsExtractorJson = builder.countsExtractorJson;
        writerClass = builder.writerClass;
    }

    /**
     * Runs the base setup first; the writer has to exist before process runs, because
     * writeDocumentInstances calls it directly.
     */
    @OnInit
    @Override
    public void initialize() {
        super.initialize();
        try {
            // For languageModelFolder "/models/lm" the writer gets the folder
            // "/models/lm/instances".
            writer = writerClass.getDeclaredConstructor(File.class).newInstance(Paths.get(languageModelFolder, INSTANCES_FOLDER_NAME).toFile());
        } catch (Exception e) {
            logger.error("Can not initialize data writer", e);
        }
        // Compression is set only after construction and only on writers that support it.
        if (writer instanceof CompressionSupportWriter) {
            ((CompressionSupportWriter) writer).setCompression(compressFeatures);
        }
    }

    @Override
    public void process(Document doc) {
        try {
            final AutoMLDocument document = (AutoMLDocument) doc;

            // The caller's mode is kept so it can be put back once the instance is written.
            final DocumentMode docMode = document.getMode();
            document.setMode(new DocumentMode().readOnly(true).showGoldElements(true));
            // Start and end processing bracket the write in this order, and the mode switch
            // happens before either of them.
            startDocumentProcessing(document);

            writeDocumentInstances(document);

            endDocumentProcessing(document);
            document.setMode(docMode);
        } catch (Exception e) {
            // Any failure is rethrown as SdkException, including the ClassCastException raised
            // when doc is not an AutoMLDocument.
            throw new SdkException(e);
        }
    }

    @Override
    protected void initExtractors() {
        FeatureExtractor<Content> countsExtractor = null;
        // Null, empty or whitespace-only JSON falls back to the default counts extractor.
        if (StringUtils.isNotBlank(countsExtractorJson)) {
            countsExtractor = (FeatureExtractor<Content>) JsonSerializationUtil.readObjectFromString(countsExtractorJson);
        } else {
            countsExtractor = createDefaultCountsExtractor();
        }
        // The tf-idf extractors are added before the base class initializes the extractor list.
        featureExtractors.addAll(createTfidfExtractors(countsExtractor));
        super.initExtractors();
    }

    private void writeDocumentInstances(AutoMLDocument document) {
        try {
            List<Feature> features = extractFeatures(document);
            // For a document with id "42" the instance is named "42.instances".
            String instanceName = document.getId() + INSTANCES_FILE_SUFFIX;
            // Only the first gold label found names the instance; a document without one gives an
            // unlabeled instance.
            Instance instance = document
                    .findAll(GoldLabel.class).stream()
                    .findFirst()
                    .map(goldLabel -> new Instance(goldLabel.getName(), features))
                    .orElseGet(() -> new Instance(features));
            writer.write(instance, instanceName);
            // finish is called after every single document, not once at the end.
            writer.finish();
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * Counts, for each Token covered by the content, the value produced by LowerCaseWordshapeFE.
     */
    private static FeatureExtractor<Content> createDefaultCountsExtractor() {
        return new CountContextFeatureExtractor.Builder<Content, Token>()
                .contextClass(Token.class)
                .featureExtractor(new LowerCaseWordshapeFE())
                .addContext(new Context.Builder()
                        .operation(Operations.covered(Token.class))
                        .build())
                .build();
    }

    /**
     * Repeats the reflective writer construction from initialize, but lets the exceptions
     * propagate.
     */
    @SuppressWarnings("unchecked")
    private void createWriter() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        writer = writerClass.getDeclaredConstructor(File.class).newInstance(Paths.get(languageModelFolder, INSTANCES_FOLDER_NAME).toFile());
    }

    /**
     * Both extractors wrap the same counts extractor and differ only in name and frequency type,
     * in the order df then tf.
     */
    private static List<FeatureExtractor<?>> createTfidfExtractors(FeatureExtractor<Content> countsExtractor) {
        FeatureExtractor dfFe = new TfidfExtractor("df", countsExtractor, TfidfExtractor.FrequencyType.DOCUMENT);
        FeatureExtractor tfFe = new TfidfExtractor("tf", countsExtractor, TfidfExtractor.FrequencyType.TOKEN);
        return Arrays.asList(dfFe, tfFe);
    }

    /**
     * Builds new ParallelTfIdfProcessor instance.
     */
    public static class Builder extends BaseClassificationFeatureExtractionProcessor.Builder<ParallelTfIdfProcessor, Builder> {

        private String countsExtractorJson;

        private boolean compressFeatures = false;

        private Class<? extends ParallelInstanceDataWriter> writerClass;

        /**
         * Null keeps the current value, which defaults to false.
         */
        public Builder compressFeatures(Boolean compressFeatures) {
            if (compressFeatures != null) {
                this.compressFeatures = compressFeatures;
            }
            return this;
        }

        /**
         * Null keeps any previously set JSON, so the default extractor is used unless a value is
         * given.
         */
        public Builder countsExtractorJson(String countsExtractorJson) {
            if (countsExtractorJson != null) {
                this.countsExtractorJson = countsExtractorJson;
            }
            return this;
        }

        /**
         * Stored as given without a null check; initialize relies on it being set.
         */
        public Builder writerClass(Class<? extends ParallelInstanceDataWriter> writerClass) {
            this.writerClass = writerClass;
            return this;
        }

        @Override
        public ParallelTfIdfProcessor build() {
            return new ParallelTfIdfProcessor(this);
        }
    }
}
