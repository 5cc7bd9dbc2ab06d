/*
 * Trains, packages and reloads Vowpal Wabbit models through the VW Java learner bindings.
 * trainClassifier reads the class count from outcome-lookup.txt and builds a command line. It then
 * streams training-data.vw line by line into a learner that writes model.vw, retrying the whole
 * run up to five times with a pause between attempts. packageClassifier adds model.vw to the jar
 * after the inherited entries. unpackageClassifier reads those entries in the same order, extracts
 * the model next to the manifest if it is absent, and opens a test-only learner whose predictions
 * go to a temp file. newClassifier wraps the classifier field that unpackaging sets, so
 * unpackaging must happen first.
 */
package com.dorsadex.nlp.uima.vowpal;

import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.mlbridge.ml.ClassifierBuilder;
import com.dorsadex.mlbridge.ml.classifier.jar.EncodingJarClassifierBuilder;
import com.dorsadex.mlbridge.util.JarStreams;
import com.dorsadex.nlp.uima.api.writer.FeatureFileUtils;
import com.dorsadex.nlp.uima.util.StreamUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vw.learner.VWFloatArrayLearner;
import vw.learner.VWFloatLearner;
import vw.learner.VWIntArrayLearner;
import vw.learner.VWIntLearner;
import vw.learner.VWLearner;
import vw.learner.VWLearners;

public class VowpalWabbitStringOutcomeClassifierBuilder extends EncodingJarClassifierBuilder<List<NameNumber>, String, Integer> implements ClassifierBuilder<List<NameNumber>, String, Integer> {
    /**
     * Placeholder inside the caller's command. It is replaced with the class count for multi-class
     * runs and removed for binary runs.
     */
    public static final String NUMBER_OF_CLASSES = "${numOfClasses}";
    /**
     * Attempt limit shared by training and by learner loading.
     */
    private static final int LEARN_TRIES = 5;
    private static final long SLEEP_TIMEOUT = 10 * 1000;
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private VowpalWabbitClassifier classifier;

    @Override
    protected Classifier<String> newClassifier() {
        return new VowpalWabbitStringOutcomeClassifier(classifier, outcomeEncoder, featuresEncoder);
    }

    private static File getModelFile(File folder) {
        return new File(folder, "model.vw");
    }

    @Override
    public void trainClassifier(File folder, String... vwCommand) {

        int tries = 0;
        // tries is incremented in the condition, so the log reports attempts 1 to 5. After the
        // fifth failure the loop ends and the exception below is thrown.
        while (tries++ < LEARN_TRIES) {
            try {
                runTraining(folder, vwCommand);
                return;
            } catch (Exception ex) {
                logger.error("Error training VW. Try #{}", tries, ex);
                sleepBeforeRetry(SLEEP_TIMEOUT);
            }
        }
        throw new SdkException("Can't train VW model");
    }

    private void runTraining(File folder, String[] vwCommand) throws IOException {

        String modelPath = getModelFile(folder).getAbsolutePath();
        File file = new File(folder, "outcome-lookup.txt");
        // The file holds one line per outcome, so the line count is the number of classes. A
        // missing file fails this attempt, and the attempt is retried.
        List<String> lines = FileUtils.readLines(file, StandardCharsets.UTF_8);
        int numOfClasses = lines.size();

        String command = buildTrainingCommand(numOfClasses, modelPath, vwCommand);
        logger.info("Start VW traing command: {}", command);

        Path learnDataFile = getTrainingDataFile(folder).toPath();
        // The learner is closed when this block ends, before the model file is checked below.
        try (VWLearner learner = VWLearners.create(command)) {
            try (BufferedReader reader = FeatureFileUtils.createReader(learnDataFile)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // VWLearners.create picks the concrete learner type. Each raw text line goes
                    // to whichever learn method that type offers, and an unhandled type aborts the
                    // attempt.
                    if (learner instanceof VWFloatLearner) {
                        ((VWFloatLearner) learner).learn(line);
                    } else if (learner instanceof VWFloatArrayLearner) {
                        ((VWFloatArrayLearner) learner).learn(line);
                    } else if (learner instanceof VWIntLearner) {
                        ((VWIntLearner) learner).learn(line);
                    } else if (learner instanceof VWIntArrayLearner) {
                        ((VWIntArrayLearner) learner).learn(line);
                    } else {
                        throw new NotImplementedException(learner.getClass().getName());
                    }
                }
            }
        }

        // Catches a run that finished without writing the model. The exception counts as a failed
        // attempt and triggers a retry.
        if (!Paths.get(modelPath).toFile().exists()) {
            throw new FileNotFoundException("Trained model file " + modelPath + " was not created.");
        }
    }

    @Override
    public File getTrainingDataFile(File folder) {
        return new File(folder, "training-data.vw");
    }

    @Override
    protected void packageClassifier(File folder, JarOutputStream jarOutputStream) throws IOException {
        // Inherited entries are written first, and unpackageClassifier reads them in that same
        // order before reaching model.vw.
        super.packageClassifier(folder, jarOutputStream);
        JarStreams.putNextJarEntry(jarOutputStream, "model.vw", getModelFile(folder));
    }

    @Override
    protected void unpackageClassifier(JarInputStream inputStream) throws IOException {
        super.unpackageClassifier(inputStream);

        try {
            // The model is placed in the folder holding the extracted manifest. An existing
            // model.vw there is reused instead of being read from the jar.
            String baseManifestLocation = StreamUtils.extractFilePathFromStream(inputStream);
            File baseFolder = new File(baseManifestLocation).getParentFile();
            File modelFile = new File(baseFolder, "model.vw");
            if (!modelFile.exists()) {
                extractModelFile(inputStream, modelFile);
            }
            // Each unpack gets its own predictions file, which is shared by the learner and the
            // classifier.
            File predictionsFile = Files.createTempFile("predictions", ".tmp").toFile();

            VWLearner learner = loadLearner(modelFile, predictionsFile);
            classifier = new VowpalWabbitClassifier(learner, predictionsFile);
        } catch (Exception ex) {
            // Any failure, including the SdkException from exhausted retries, is rethrown as an
            // IOException.
            throw new IOException(ex);
        }
    }

    private static String buildTrainingCommand(int numOfClasses, String modelFilePath, String[] vwCommand) throws FileNotFoundException {
        // Rejected because the path is joined into a space-separated argument string.
        if (modelFilePath.contains(" ")) {
            throw new FileNotFoundException("Vowpal Wabbit does not support space in file name or file path: " + modelFilePath);
        }
        // Exactly two outcome lines select binary mode. For example, with arguments "--oaa" and
        // "${numOfClasses}", three classes give "--oaa 3  -f /m/model.vw". Two classes give "
        // --binary -f /m/model.vw", because the reduction flag is stripped and the placeholder is
        // emptied.
        boolean isBinaryClassification = (numOfClasses == 2);
        String command = StringUtils.join(vwCommand, " ");
        // The trailing space separates --binary from the last argument and lets the flag pattern
        // match a flag that ends the joined arguments.
        command += ' ';

        if (isBinaryClassification) {
            command += "--binary";
            // Remove multi class reduction flags from command
            command = command.replaceAll("--(oaa|ect|csoaa|wap|csoaa_ldf|wap_ldf|log_multi)( |$)", " ");
            // Since we set number of classes flag to an empty string here, the replacement will not work if number of classes flag is needed
            command = command.replace(NUMBER_OF_CLASSES, "");
        } else {
            // If number of classes should be flagged, replace with actual number of classes
            command = command.replace(NUMBER_OF_CLASSES, String.valueOf(numOfClasses));
        }

        // -f names the file the trained model is written to.
        command += " -f " + modelFilePath;
        return command;
    }

    private VWLearner loadLearner(File modelFile, File predictionsFile) {
        int tries = 0;
        while (tries++ < LEARN_TRIES) {
            try {
                // -t runs without learning and -i loads the trained model. Raw scores are written
                // to the predictions file, which VowpalWabbitClassifier is given.
                String learnerArgs = "--quiet -t -i " + modelFile.getAbsolutePath()
                        + " --raw_predictions=" + predictionsFile.getAbsolutePath();
                return VWLearners.create(learnerArgs);
            } catch (Exception ex) {
                logger.error("Error creating VW classifier. Try #{}", tries, ex);
                sleepBeforeRetry(SLEEP_TIMEOUT);
            }
        }
        throw new SdkException("Can't load VW predictor");
    }

    private static void extractModelFile(JarInputStream inputStream, File modelFile) {
        try {
            // Advances the jar stream to the model.vw entry, then copies its bytes until read
            // returns zero or less.
            JarStreams.getNextJarEntry(inputStream, "model.vw");
            try (InputStream ins = new DataInputStream(inputStream)) {
                try (OutputStream outputStream = new FileOutputStream(modelFile)) {
                    byte[] buf = new byte[128 * 1024];
                    int r;
                    while ((r = ins.read(buf)) > 0) {
                        outputStream.write(buf, 0, r);
                    }
                }
            }
        } catch (Exception ex) {
            throw new SdkException(ex);
        }
    }

    private static void sleepBeforeRetry(long sleepTimeout) {
        try {
            Thread.sleep(SLEEP_TIMEOUT);
        } catch (InterruptedException e1) {
            // Restores the interrupt flag so callers can see it. The retry loops keep going
            // regardless.
            Thread.currentThread().interrupt();
        }
    }
}
