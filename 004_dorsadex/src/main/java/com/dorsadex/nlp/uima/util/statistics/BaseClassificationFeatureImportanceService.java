/*
 * Picks a classification document's outcome as the name of its highest-scoring label and passes
 * it, with the document id, to the subclass's updateOutcome. Subclasses decide how feature
 * statistics are gathered and how an outcome is stored.
 */
package com.dorsadex.nlp.uima.util.statistics;

import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.ClassificationDocument;
import com.dorsadex.vds.sdk.api.nlp.model.Label;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

public abstract class BaseClassificationFeatureImportanceService extends BaseFeatureImportanceService {

    public void updateOutcome(ClassificationDocument classificationDocument) {
        updateOutcome(getOutcomeFromDocument(classificationDocument), classificationDocument.getId());
    }

    /**
     * Returns null when the document has no labels, so updateOutcome may receive a null outcome.
     */
    protected String getOutcomeFromDocument(ClassificationDocument document) {
        Label topScoredLabel = document.findLabels().stream()
                .max(Comparator.comparing(Label::getScore))
                .orElse(null);
        return topScoredLabel != null ? topScoredLabel.getName() : null;
    }

    public abstract void addStatisticToFeatures(Map<FeatureExtractor<?>, Collection<Feature>> featureExtractorValueMap, String documentId);

    public abstract void updateOutcome(String outcome, String documentId);

}
