/*
 * Extends a unified instance with five BIESO score features for one field and labels it for
 * training. Missing input yields an empty result: a null instance, null scores, or a null or empty
 * outcome. A warning is logged for each of these cases except the null instance. Otherwise the
 * instance itself is modified in place and returned.
 */
package com.dorsadex.nlp.uima.liblinear;

import com.dorsadex.nlp.uima.api.writer.UnifiedFeature;
import com.dorsadex.nlp.uima.api.writer.UnifiedInstance;
import com.dorsadex.nlp.uima.util.checker.BiesoScores;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckerModelDataToLiblinearConverter {

    private static final Logger logger  = LoggerFactory.getLogger(CheckerModelDataToLiblinearConverter.class);

    public Optional<UnifiedInstance> convert( UnifiedInstance unifiedInstance, BiesoScores scores, String outcome ) {
        if (unifiedInstance == null) {
            return Optional.empty();
        }
        if (scores == null) {
            logger.warn("Not found bieso scores");
            return Optional.empty();
        }
        if (outcome == null || outcome.isEmpty()) {
            logger.warn("Not found outcome value");
            return Optional.empty();
        }
        List<UnifiedFeature> features = unifiedInstance.getFeatures();
        List<Feature> newFeatures = new ArrayList<>();
        // For field name "date" the added names are B-date, I-date, E-date, S-date and plain O,
        // each valued by the matching score.
        newFeatures.add(new Feature("B-" + scores.getFieldName(), scores.getBegin()));
        newFeatures.add(new Feature("I-" + scores.getFieldName(), scores.getInside()));
        newFeatures.add(new Feature("E-" + scores.getFieldName(), scores.getEnd()));
        newFeatures.add(new Feature("S-" + scores.getFieldName(), scores.getSingle()));
        newFeatures.add(new Feature("O", scores.getOutside()));
        // The new features are appended after the existing ones in the list from getFeatures, and
        // that list is then set back on the instance.
        newFeatures.forEach((feature) -> features.add(new UnifiedFeature(feature)));
        unifiedInstance.setOutcome(outcome);
        unifiedInstance.setFeatures(features);
        // Explicitly marked for training so the converted instance is not skipped.
        unifiedInstance.setSkipOnTrain(Boolean.FALSE);

        return Optional.of(unifiedInstance);
    }

}
