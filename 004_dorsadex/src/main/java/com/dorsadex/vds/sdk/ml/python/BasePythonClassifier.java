/*
 * Contract for classifiers backed by Python. init starts the Python side, fit trains it from a
 * dataset file, predict scores one record, and close stops the Python side. The object is
 * serialized with Java serialization, so state tied to a running process must be restarted with
 * init after deserialization.
 */
package com.dorsadex.vds.sdk.ml.python;

import com.dorsadex.vds.sdk.api.ml.Prediction;
import com.dorsadex.vds.sdk.api.ml.dataset.DatasetFormatType;
import com.dorsadex.vds.sdk.api.ml.dataset.Record;

import java.io.Serializable;
import java.nio.file.Path;

/**
 * A classifier run by Python. It is Java-serialized into the model jar, so the fitted model lives
 * in its serialized state and anything bound to a running process is transient.
 * <p>
 * Labels: training data carries one-based outcome codes; {@link #predict} answers zero-based labels
 * (code - 1).
 */
public abstract class BasePythonClassifier implements Serializable {

    /**
     * Must change if a change to the serialized fields makes stored models unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts (or restarts after {@link #close()} or deserialization) the Python side.
     */
    public abstract void init();

    public abstract void fit(Path data, DatasetFormatType format);

    /**
     * Returns a zero-based label, one less than the outcome code used in training data.
     */
    public abstract Prediction predict(Record record);

    public abstract void close();
}
