/*
 * Parses a unified line with the shared Gson and builds a string-outcome training instance from
 * its outcome and features. Lines whose skip flag is TRUE give an empty result.
 */
package com.dorsadex.nlp.uima.api.writer;

import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.util.List;
import java.util.Optional;

/**
 * Reads a unified line as a training instance (outcome and features). Lines flagged skipOnTrain
 * give no instance.
 */
public class UnifiedInstanceToInstanceConverter implements UnifiedInstanceConverter<Instance<String>> {

    @Override
    public Optional<Instance<String>> convert(String jsonLine, String fileName) {
        UnifiedInstance unified = UnifiedFeatureGsonFieldNamePolicy.GSON.fromJson(jsonLine, UnifiedInstance.class);
        // Only an explicit true skips the line; a missing or false flag keeps it.
        if (Boolean.TRUE.equals(unified.getSkipOnTrain())) {
            return Optional.empty();
        }
        // The parsed instance's own feature list, holding UnifiedFeature elements, becomes the new
        // instance's feature list.
        List<Feature> features = unified.getFeatures();
        return Optional.of(new Instance<>(unified.getOutcome(), features));
    }
}
