/*
 * Parses that JSON with the writer's own Gson instance, so both sides share one configuration.
 */
package com.dorsadex.automl.statistics.pr.helper;

import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reads the JSON array written by {@link JsonEvaluationFieldResultWriter}.
 */
public class JsonEvaluationFieldResultReader {

    public List<EvaluationFieldResult> read(String json) {
        // The anonymous TypeToken subclass keeps the element type, so the elements come back as
        // EvaluationFieldResult.
        return JsonEvaluationFieldResultWriter.GSON.fromJson(json, new TypeToken<List<EvaluationFieldResult>>() {
        }.getType());
    }
}
