/*
 * Turns a list of field results into one JSON array string; the Gson instance is static and
 * package-visible so that the reader can reuse it.
 */
package com.dorsadex.automl.statistics.pr.helper;

import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * Writes field results as a JSON array ({@code *.documentResult.json}).
 */
public class JsonEvaluationFieldResultWriter {

    /**
     * Shared with {@link JsonEvaluationFieldResultReader}. Scores may be NaN.
     */
    static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    public String write(List<EvaluationFieldResult> results) {
        return GSON.toJson(results);
    }
}
