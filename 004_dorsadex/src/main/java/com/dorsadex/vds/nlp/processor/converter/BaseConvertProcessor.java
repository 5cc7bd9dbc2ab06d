/*
 * Drives a one-pass conversion of unified JSON feature files into training data. Subclasses choose
 * the output format through createDataWriter and createInstanceConverter. process resolves the
 * model folder and feature source and builds the converter. convertFeatures then opens one writer,
 * streams every JSON line of every source file through the converter into it, and finishes the
 * writer at the end. Settings come only from the self-typed Builder, and failures surface as
 * SdkException.
 */
package com.dorsadex.vds.nlp.processor.converter;

import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.mlbridge.ml.DataWriter;
import com.dorsadex.nlp.uima.api.FeatureConverter;
import com.dorsadex.nlp.uima.api.writer.FeatureFileUtils;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstanceConverter;
import com.dorsadex.nlp.uima.util.AutoMlFileUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseConvertProcessor<S extends Instance<String>> implements FeatureConverter {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    protected String modelFolder;
    protected String preferredClassOrderJson;
    protected String featureSource;
    protected String l2NormFile;
    protected String logNormFile;

    /**
     * Assigned by process before any file is read and used by convertFeatureFile; it stays null
     * until process runs.
     */
    private UnifiedInstanceConverter<S> instanceConverter;

    /**
     * Copies the builder's fields once, keeping nulls as they are; a null featureSource later
     * selects the default source in process.
     */
    public <T extends BaseConvertProcessor, B extends Builder<T, B>> BaseConvertProcessor(Builder<T, B> builder) {
        this.modelFolder = builder.modelFolder;
        this.featureSource = builder.featureSource;
        this.preferredClassOrderJson = builder.preferredClassOrderJson;
        this.l2NormFile = builder.l2NormFile;
        this.logNormFile = builder.logNormFile;
    }

    protected abstract DataWriter<String> createDataWriter(File modelFolder) throws IOException;

    protected abstract UnifiedInstanceConverter<S> createInstanceConverter();

    public void process() {
        logger.info("features folder : {}", modelFolder);
        File modelFolderFile = new File(modelFolder);
        // A path to a file is treated as its containing folder, so the writer and the default
        // unified.training are resolved next to it.
        if (modelFolderFile.isFile()) {
            modelFolderFile = modelFolderFile.getParentFile();
        }

        boolean useFileList = false;
        File featureSourceFile;
        // A set featureSource is read as a list of feature files or a folder of them; otherwise
        // the single file unified.training in the model folder is converted.
        if (featureSource != null) {
            useFileList = true;
            featureSourceFile = new File(featureSource);
        } else {
            featureSourceFile = new File(modelFolderFile, "unified.training");
        }

        instanceConverter = createInstanceConverter();

        // The measured time covers reading, converting, writing and finishing the writer.
        long startTime = System.currentTimeMillis();

        convertFeatures(modelFolderFile, featureSourceFile, useFileList);

        long convertTime = System.currentTimeMillis() - startTime;
        logger.info("conversion time: {} (ms)", convertTime);
    }


    private void convertFeatures(File modelFolderFile, File unifiedTrainingFile, boolean fileList) {

        try {
            List<Path> paths = fileList ? listFeaturePaths(unifiedTrainingFile) : Collections.singletonList(unifiedTrainingFile.toPath());

            // One writer serves all files, so their instances end up in one output, and finish
            // runs only after every file succeeded.
            DataWriter<String> writer = createDataWriter(modelFolderFile);

            for (Path featuresPath : paths) {
                convertFeatureFile(featuresPath, writer);
            }

            writer.finish();
        } catch (Exception e) {
            // Wraps checked and unchecked failures alike; on any failure finish is not called on
            // the writer.
            throw new SdkException(e);
        }

    }

    /**
     * Lines starting with { are JSON instances, and any other line is taken as a path to another
     * feature file. That file is converted recursively into the same writer. Example: a file with
     * the lines {...} and part2.json writes the first instance, then everything in part2.json.
     */
    private void convertFeatureFile(Path path, DataWriter<String> writer) throws Exception {
        try (BufferedReader featureReader = FeatureFileUtils.createReader(path)) {
            featureReader.lines()
                    .forEach(line -> {
                        try {
                            if (line.startsWith("{")) {
                                // The instance's file name comes from the feature file's base
                                // name, e.g. /data/doc1.json gives doc1, before
                                // restoreOriginalFileName is applied.
                                String fileName = FilenameUtils.getBaseName(path.toString());
                                fileName = FeatureFileUtils.restoreOriginalFileName(fileName);
                                Optional<S> instance = instanceConverter.convert(line, fileName);
                                // Lines the converter turns into an empty Optional are skipped
                                // without error.
                                instance.ifPresent(writer::write);
                            } else {
                                convertFeatureFile(Paths.get(line), writer);
                            }
                        } catch (Exception e) {
                            // The lambda cannot throw checked exceptions, so each failure is
                            // rewrapped with the path of the file whose line failed; nested files
                            // wrap it again with their own path.
                            throw new SdkException("Error during converting and saving feature. Feature file: " + path.toString(), e);
                        }

                    });
        }
    }

    /**
     * A regular file is read as one path per line, with relative paths resolving against the
     * working directory; anything else is treated as a directory whose files AutoMlFileUtils
     * lists.
     */
    private static List<Path> listFeaturePaths(File featureFileList) throws IOException {
        if (featureFileList.isFile()) {
            //read file with list of path to train data
            try (Stream<String> stream = Files.lines(featureFileList.toPath())) {
                return stream
                        .map(Paths::get)
                        .collect(Collectors.toList());
            }
        } else {
            try (Stream<Path> stream = AutoMlFileUtils.listFiles(featureFileList.toPath())) {
                return stream.collect(Collectors.toList());
            }
        }
    }

    /**
     * Self-typed builder: B is the concrete subclass so chained setters keep its type, and build
     * creates T from the collected fields.
     */
    public abstract static class Builder<T extends BaseConvertProcessor, B extends Builder<T, B>> {

        private String modelFolder;
        private String preferredClassOrderJson;
        private String featureSource;
        private String l2NormFile;
        private String logNormFile;

        public B modelFolder(String modelFolder) {
            this.modelFolder = modelFolder;
            return self();
        }

        public B preferredClassOrderJson(String preferredClassOrderJson) {
            this.preferredClassOrderJson = preferredClassOrderJson;
            return self();
        }

        public B featureSource(String featureSource) {
            this.featureSource = featureSource;
            return self();
        }

        public B l2NormFile(String l2NormFile) {
            this.l2NormFile = l2NormFile;
            return self();
        }

        public B logNormFile(String logNormFile) {
            this.logNormFile = logNormFile;
            return self();
        }

        /**
         * The unchecked cast holds as long as each subclass declares itself as B, as
         * ConvertJson2LibLinearProcessor.Builder does.
         */
        private B self() {
            return (B) this;
        }

        public abstract T build();
    }

}
