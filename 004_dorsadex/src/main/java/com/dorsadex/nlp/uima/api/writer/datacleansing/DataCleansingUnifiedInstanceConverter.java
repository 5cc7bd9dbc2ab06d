/*
 * Turns one JSON line of a unified feature file into a DataCleansingInstanceWithText, keeping the
 * caller's file name next to the parsed outcome, features, text and span.
 */
package com.dorsadex.nlp.uima.api.writer.datacleansing;

import com.dorsadex.nlp.uima.api.writer.UnifiedFeatureGsonFieldNamePolicy;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstance;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstanceConverter;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.util.List;
import java.util.Optional;

/**
 * Reads a unified line with its file name, text and span, for data-cleansing exports.
 */
public class DataCleansingUnifiedInstanceConverter implements UnifiedInstanceConverter<DataCleansingInstanceWithText> {

    @Override
    public Optional<DataCleansingInstanceWithText> convert(String jsonLine, String fileName) {
        // The shared GSON applies the unified field-name policy. Malformed JSON makes Gson throw
        // rather than produce an empty Optional, so a returned Optional is always present.
        UnifiedInstance unified = UnifiedFeatureGsonFieldNamePolicy.GSON.fromJson(jsonLine, UnifiedInstance.class);
        List<Feature> features = unified.getFeatures();
        return Optional.of(new DataCleansingInstanceWithText(unified.getOutcome(), features, fileName, unified.getText(),
                unified.begin, unified.end));
    }
}
