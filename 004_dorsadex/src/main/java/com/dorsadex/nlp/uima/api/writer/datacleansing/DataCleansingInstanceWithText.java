/*
 * Bundles a String-outcome training instance with its source: the file name, the text, and the
 * begin/end span, so a data-cleansing export can point back at where the instance came from.
 */
package com.dorsadex.nlp.uima.api.writer.datacleansing;

import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.util.List;

/**
 * A training instance together with the file, text and span it came from, for data-cleansing
 * exports.
 */
public class DataCleansingInstanceWithText extends Instance<String> {

    /**
     * A fixed value keeps serialized instances readable after recompiles that leave the fields
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private final String fileName;
    private final String text;
    private final int begin;
    private final int end;

    /**
     * Outcome and features go to Instance; the four source fields are final and stored as passed.
     */
    public DataCleansingInstanceWithText(String outcome, List<Feature> features, String fileName, String text, int begin, int end) {
        super(outcome, features);
        this.fileName = fileName;
        this.text = text;
        this.begin = begin;
        this.end = end;
    }

    public String getFileName() {
        return fileName;
    }

    public String getText() {
        return text;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }
}
