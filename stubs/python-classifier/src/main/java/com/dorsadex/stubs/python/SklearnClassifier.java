// Stand-in for the Python classifier the host hands in (004: BasePythonClassifier / BasePythonClassifierSerializer).
package com.dorsadex.stubs.python;

import com.dorsadex.vds.sdk.api.ml.Prediction;
import com.dorsadex.vds.sdk.api.ml.PredictionResult;
import com.dorsadex.vds.sdk.api.ml.dataset.DatasetFormatType;
import com.dorsadex.vds.sdk.api.ml.dataset.Record;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.ml.python.BasePythonClassifier;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the host's Python classifier: a scikit-learn estimator fitted and served by Debian's
 * python3 (package python3-sklearn) running sklearn_classifier.py. The pickled estimator is kept in
 * this object's serialized state; the serving process is transient and started by {@link #init()}.
 */
public class SklearnClassifier extends BasePythonClassifier {

    private static final long serialVersionUID = 1L;

    /**
     * Debian's interpreter, which has scikit-learn (another python3 on the PATH may not).
     */
    static final String PYTHON = "/usr/bin/python3";
    private static final String SCRIPT = "sklearn_classifier.py";

    private final String modelName;
    private final Map<String, String> params;
    private byte[] model;

    private transient Process process;
    private transient BufferedWriter toPython;
    private transient BufferedReader fromPython;

    public SklearnClassifier(String modelName, Map<String, String> params) {
        this.modelName = modelName;
        this.params = new TreeMap<>(params);
    }

    @Override
    public synchronized void init() {
        if (process != null && process.isAlive()) {
            return;
        }
        if (model == null) {
            // Nothing to serve before fit.
            return;
        }
        try {
            File pickle = File.createTempFile("sklearn-model", ".pickle");
            Files.write(pickle.toPath(), model);
            process = new ProcessBuilder(PYTHON, script().toString(), "serve", pickle.getAbsolutePath())
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
            toPython = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8));
            fromPython = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String ready = fromPython.readLine();
            Files.deleteIfExists(pickle.toPath());
            if (!"ready".equals(ready)) {
                close();
                throw new IllegalStateException("Python classifier did not start");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized void fit(Path data, DatasetFormatType format) {
        if (format != DatasetFormatType.SVM_ONE_BASED) {
            throw new IllegalArgumentException("Unsupported format " + format);
        }
        try {
            File pickle = File.createTempFile("sklearn-model", ".pickle");
            try {
                Process fit = new ProcessBuilder(PYTHON, script().toString(), "fit", data.toAbsolutePath().toString(), modelName,
                        new Gson().toJson(params), pickle.getAbsolutePath())
                        .redirectErrorStream(true)
                        .start();
                String output = new String(fit.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (fit.waitFor() != 0) {
                    throw new IllegalStateException("Python fit failed: " + output);
                }
                model = Files.readAllBytes(pickle.toPath());
            } finally {
                Files.deleteIfExists(pickle.toPath());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        close();
    }

    @Override
    public synchronized Prediction predict(Record record) {
        init();
        if (process == null) {
            throw new IllegalStateException("Classifier is not fitted");
        }
        StringBuilder line = new StringBuilder();
        for (Feature feature : record.getFeatures()) {
            line.append(feature.getName()).append(':').append(feature.getValue()).append(' ');
        }
        try {
            toPython.write(line.toString().trim());
            toPython.newLine();
            toPython.flush();
            String answer = fromPython.readLine();
            if (answer == null) {
                throw new IllegalStateException("Python classifier ended");
            }
            List<PredictionResult> results = new ArrayList<>();
            for (String pair : answer.trim().split(" ")) {
                String[] labelScore = pair.split(":");
                results.add(new PredictionResult(labelScore[0], Double.valueOf(labelScore[1])));
            }
            return new Prediction(results);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized void close() {
        if (process != null) {
            try {
                toPython.close();
            } catch (IOException e) {
                // the process is ended below anyway
            }
            process.destroy();
            process = null;
            toPython = null;
            fromPython = null;
        }
    }

    private static Path script() throws IOException {
        Path script = Files.createTempFile("sklearn_classifier", ".py");
        script.toFile().deleteOnExit();
        try (InputStream in = SklearnClassifier.class.getResourceAsStream(SCRIPT)) {
            Files.copy(in, script, StandardCopyOption.REPLACE_EXISTING);
        }
        return script;
    }
}
