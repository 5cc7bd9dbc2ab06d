/*
 * Loads a classifier for a model file, first extracting that file from a sibling model.jar when it
 * does not exist yet, then scores the features file of each document. The features file is found
 * by using the document id as its path, and each non-blank line is one JSON instance. For each
 * line a model result (classes with scores) and a gold outcome are added to the document over the
 * same span. initialize must run before process, because it sets modelFile and classifier;
 * subclasses supply the classifier through createClassifier, and destroy closes it when it is
 * Closeable.
 */
package com.dorsadex.nlp.uima.api.annotator;

import com.dorsadex.document.result.GoldOutcome;
import com.dorsadex.document.result.ModelResult;
import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.nlp.uima.api.UnifiedConstants;
import com.dorsadex.nlp.uima.api.writer.FeatureFileUtils;
import com.dorsadex.nlp.uima.api.writer.UnifiedFeatureGsonFieldNamePolicy;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstance;
import com.dorsadex.nlp.uima.util.ExecutionInLockException;
import com.dorsadex.nlp.uima.util.LockUtils;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDestroy;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseClassifyProcessor implements AutoMLProcessor {
    private static final Logger logger = LoggerFactory.getLogger(BaseClassifyProcessor.class);
    /**
     * Matches any run of whitespace, such as tabs, newlines or repeated spaces, so normalizeToken
     * can collapse it to one space.
     */
    private static final Pattern MULTIPLE_SPACES_PATTERN = Pattern.compile("\\s+");

    protected Classifier<String> classifier;

    protected String modelFileFolder;
    /**
     * When true, every raw classifier score is passed through the logistic sigmoid before it is
     * stored.
     */
    protected boolean normalizeScore = false;

    private File modelFile;

    /**
     * Order matters: modelFile is set first because checkAndExtractModel and unpackModel read it,
     * and extraction runs before createClassifier so the model file exists when the classifier is
     * built.
     */
    @OnInit
    public void initialize() {
        modelFile = new File(modelFileFolder);
        checkAndExtractModel();
        classifier = createClassifier(modelFile);
    }

    @Override
    public void process(Document document) {
        try {
            Path featuresPath = Paths.get(document.getId());
            try (BufferedReader reader = FeatureFileUtils.createReader(featuresPath)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped, so empty lines between JSON records do not reach
                    // the parser.
                    if (StringUtils.isNotBlank(line)) {
                        createOutcomes(document, line);
                    }
                }
            }
        } catch (Exception e) {
            // Any I/O, parsing or scoring error is rethrown wrapped in SdkException.
            throw new SdkException(e);
        }
    }

    @OnDestroy
    public void destroy() {
        // Only classifiers that implement Closeable are closed; a close failure is logged and not
        // rethrown, so shutdown continues.
        if (classifier instanceof Closeable) {
            try {
                ((Closeable) classifier).close();
            } catch (IOException e) {
                logger.error("Error during closing classifier", e);
            }
        }
    }

    /**
     * Classes and scores are filled in the same iteration over the score map, so index i of both
     * lists refers to the same class.
     */
    protected void createOutcomes(Document document, String line) {
        UnifiedInstance unifiedInstance = UnifiedFeatureGsonFieldNamePolicy.GSON.fromJson(line, UnifiedConstants.TYPE_UNIFIED_INSTANCE);
        List<String> classes = new ArrayList<>();
        List<Double> scores = new ArrayList<>();
        classifier
            .score(unifiedInstance.getFeatures())
            .forEach((k, v) -> {
                classes.add(k);
                scores.add(normalizeIfItNeeded(v));
            });

        String text = normalizeToken(unifiedInstance.getText());

        document.add(ModelResult.descriptor()
            .setClasses(classes)
            .setScores(scores)
            .setValue(text)
            .setBegin(unifiedInstance.begin)
            .setEnd(unifiedInstance.end)
        );

        // The gold outcome uses the same text and span as the model result, so predicted and
        // labelled outcomes can be paired by position.
        document.add(GoldOutcome.descriptor()
            .setName(unifiedInstance.getOutcome())
            .setValue(text)
            .setBegin(unifiedInstance.begin)
            .setEnd(unifiedInstance.end));
    }

    protected abstract Classifier<String> createClassifier(File modelFile);

    /**
     * The lock is keyed by the model file's absolute path, and the existence check runs inside it,
     * so a second caller sees the file written by the first and does not extract it again. The
     * checked exception from unpackModel is wrapped in ExecutionInLockException so it can leave
     * the lambda.
     */
    protected void checkAndExtractModel() {
        try {
            LockUtils.acquireLockAndExecute(modelFile.getAbsolutePath(),
                () -> {
                    if (!modelFile.exists()) {
                        try {
                            unpackModel();
                        } catch (Exception e) {
                            throw new ExecutionInLockException(e);
                        }
                    }
                }
            );
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * The jar is model.jar in the model file's directory, and the entry sought has the model
     * file's bare name. For example, "/models/a/model.bin" is extracted from the entry "model.bin"
     * in "/models/a/model.jar"; since names must match exactly, the entry has to sit at the jar
     * root.
     */
    protected void unpackModel() throws IOException {
        String entryToLookFor = modelFile.getName();
        File parentFile = modelFile.getParentFile();
        File modelJar = new File(parentFile, "model.jar");
        if (!modelJar.exists()) {
            throw new IllegalArgumentException("Model file was not found: " + modelFile.getAbsolutePath()
                + " or " + modelJar.getAbsolutePath());

        }
        try (InputStream modelInputStream = new BufferedInputStream(new FileInputStream(modelJar));
             JarInputStream jarInputStream = new JarInputStream(modelInputStream)) {
            JarEntry jarEntry;
            while ((jarEntry = jarInputStream.getNextJarEntry()) != null) {
                if (jarEntry.getName().equals(entryToLookFor)) {
                    break;
                }
            }
            // A null entry here means the loop reached the end of the jar without a matching name.
            if (jarEntry == null) {
                throw new IllegalArgumentException(
                    "File " + entryToLookFor + " was not found in " + modelJar.getAbsolutePath());

            }

            // After getNextJarEntry, reading the jar stream returns only the current entry's
            // bytes, which are copied to modelFile in 1024-byte chunks.
            try (DataInputStream inputStream = new DataInputStream(jarInputStream);
                 OutputStream outputStream = new FileOutputStream(modelFile)) {
                int b;
                byte[] buffer = new byte[1024];
                while ((b = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, b);
                }
            }
        }
    }

    /**
     * Null and blank tokens are returned unchanged. Otherwise each whitespace run becomes one
     * space without trimming, so "New\t\n York " becomes "New York ".
     */
    protected String normalizeToken(String token) {
        if (StringUtils.isBlank(token)) {
            return token;
        }
        Matcher matcher = MULTIPLE_SPACES_PATTERN.matcher(token);
        return matcher.replaceAll(" ");
    }

    /**
     * Logistic sigmoid: a score of 0 becomes 0.5, 2 becomes about 0.881, and large negative scores
     * approach 0.
     */
    protected Double normalizeIfItNeeded(double score) {
        if (normalizeScore) {
            return 1.0 / (1 + Math.exp(-score));
        } else {
            return score;
        }
    }
}
