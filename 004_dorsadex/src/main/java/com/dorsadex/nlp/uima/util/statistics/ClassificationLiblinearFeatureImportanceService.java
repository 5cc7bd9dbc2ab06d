/*
 * Scores each extracted feature on its own with a classifier loaded from a jar and collects
 * per-document statistics of those scores, one entry per feature and outcome.
 * addStatisticToFeatures fills a concurrent map keyed by document id. The outcome is attached
 * later through updateOutcome or getAndRemoveFeaturesStatisticsFromService, and the latter also
 * drops the entry. getClassificationFeatureStatistics then turns one document's statistics into
 * lists of the features with the largest absolute scores, one list for each outcome the
 * classifier's encoder knows, capped by featureImportanceCount.
 */
package com.dorsadex.nlp.uima.util.statistics;

import com.google.common.collect.BiMap;
import com.dorsadex.automl.fe.util.FeatureExtractorHashUtils;
import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.mlbridge.ml.classifier.factory.JarClassifierFactory;
import com.dorsadex.mlbridge.ml.codec.outcome.impl.StringToIntegerOutcomeEncoder;
import com.dorsadex.vds.nlp.component.explanation.statistics.ClassificationFeatureStatistics;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.ClassificationDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

public class ClassificationLiblinearFeatureImportanceService extends BaseClassificationFeatureImportanceService {

    /**
     * An entry lives from the first addStatisticToFeatures for a document until
     * getAndRemoveFeaturesStatisticsFromService removes it.
     */
    private final ConcurrentMap<String, DocumentStatistics> documentIdToDocumentStatistics = new ConcurrentHashMap<>();

    private Classifier<String> classifier;

    /**
     * The classifier is loaded at once, and an IOException while loading surfaces as an
     * SdkException, so construction fails instead of leaving the classifier unset.
     */
    public ClassificationLiblinearFeatureImportanceService(String classifierJarPath) {
        loadClassifier(classifierJarPath);
    }

    @Override
    public void addStatisticToFeatures(Map<FeatureExtractor<?>, Collection<Feature>> classificationFeatureExtractorsMap, String documentId) {
        // putIfAbsent followed by get lets concurrent callers for the same document share one
        // DocumentStatistics instead of replacing each other's.
        documentIdToDocumentStatistics.putIfAbsent(documentId, new DocumentStatistics(documentId));
        DocumentStatistics documentStatistics = documentIdToDocumentStatistics.get(documentId);

        classificationFeatureExtractorsMap.forEach((fe, fes) -> {
            fes.forEach(feature -> {
                long featureHash = FeatureExtractorHashUtils.generateHash(feature.getName());
                // The classifier sees a feature list holding only this feature, so the scores
                // reflect this feature alone; one statistic is recorded for each outcome the
                // classifier returns.
                Map<String, Double> outcomeToScore = classifier.score(Collections.singletonList(feature));
                for (Map.Entry<String, Double> outcomeNameAndScoreEntry : outcomeToScore.entrySet()) {
                    ClassificationFeatureStatistics classificationFeatureStatistics = new ClassificationFeatureStatistics.ClassificationBuilder()
                            .featureExtractorId(fe.getClass().getName())
                            .featureNameHash(featureHash)
                            .featureValue(feature.getValue())
                            .featureName(feature.getName())
                            .score(outcomeNameAndScoreEntry.getValue())
                            .outcome(outcomeNameAndScoreEntry.getKey())
                            .build();
                    // Grouping uses the hash of the feature name only, so same-named features from
                    // different extractors land in the same list.
                    documentStatistics.addFeatureStatistic(featureHash, classificationFeatureStatistics);
                }
            });
        });
    }

    @Override
    public void updateOutcome(String outcome, String documentId) {
        // Needs an earlier addStatisticToFeatures for this id; otherwise the lookup gives null and
        // setOutcome throws a NullPointerException.
        DocumentStatistics documentStatistics = documentIdToDocumentStatistics.get(documentId);
        documentStatistics.setOutcome(outcome);
    }

    public ConcurrentMap<String, DocumentStatistics> getDocumentIdToDocumentStatistics() {
        return documentIdToDocumentStatistics;
    }

    /**
     * Sets the outcome from the document's top label and then removes the entry. A second call for
     * the same document, or a call before any statistics were added, finds null and throws on
     * setOutcome.
     */
    public DocumentStatistics getAndRemoveFeaturesStatisticsFromService(ClassificationDocument classificationDocument) {
        String outcome = getOutcomeFromDocument(classificationDocument);
        String documentId = classificationDocument.getId();
        DocumentStatistics documentStatistics = this.documentIdToDocumentStatistics.get(documentId);
        documentStatistics.setOutcome(outcome);
        this.documentIdToDocumentStatistics.remove(documentId);
        return documentStatistics;
    }

    public Map<String, List<ClassificationFeatureStatistics>> getClassificationFeatureStatistics(DocumentStatistics documentStatistics) {
        Map<String, List<ClassificationFeatureStatistics>> outcomeToClassificationFeatureStatistics = new HashMap<>();
        // Outcomes come from the encoder's map, so every known outcome gets a list, possibly
        // empty, even if this document recorded nothing for it.
        BiMap<String, Integer> outcomeMap = ((StringToIntegerOutcomeEncoder) classifier.getOutcomeEncoder()).getOutcomeMap();
        for (String outcome : outcomeMap.keySet()) {
            Collection<ClassificationFeatureStatistics> statistics = documentStatistics.getFeatureHashToFeatureStatistics().values()
                    .stream()
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            List<ClassificationFeatureStatistics> topStatisticsByOutcome = selectTopStatisticsByOutcome(statistics, outcome, this.featureImportanceCount);
            // mark extracted outcome
            String updatedOutcomeName = outcome.equals(documentStatistics.getOutcome()) ?  outcome + "_extracted" : outcome;
            outcomeToClassificationFeatureStatistics.put(updatedOutcomeName, topStatisticsByOutcome);
        }
        return outcomeToClassificationFeatureStatistics;
    }

    private static List<ClassificationFeatureStatistics> selectTopStatisticsByOutcome(Collection<ClassificationFeatureStatistics> classificationFeatureStatistics,
                                                                                      String outcome,
                                                                                      Integer topCount) {
        // Sorting on the negated absolute score gives descending magnitude, so strong negative
        // scores rank alongside strong positive ones: scores 0.3, -0.9 and 0.5 with a limit of 2
        // yield -0.9 then 0.5.
        return classificationFeatureStatistics.stream()
                .filter(cfs -> cfs.getOutcome().equals(outcome))
                .sorted(Comparator.comparingDouble(cfs -> -Math.abs(cfs.getScore())))
                .limit(topCount)
                .collect(Collectors.toList());
    }

    private void loadClassifier(String classifierJarPath) {
        JarClassifierFactory classifierFactory = new JarClassifierFactory();
        classifierFactory.setClassifierJarPath(classifierJarPath);
        try {
            classifier = classifierFactory.createClassifier();
        } catch (IOException e) {
            throw new SdkException(e);
        }
    }

    /**
     * Per-document accumulator that maps each feature-name hash to the statistics recorded for it,
     * one per scored outcome. addFeatureStatistic is synchronized so that concurrent additions to
     * the plain HashMap and its lists stay consistent.
     */
    public static class DocumentStatistics {
        private String documentId;
        private String outcome;
        private Map<Long, Collection<ClassificationFeatureStatistics>> featureHashToFeatureStatistics;

        public DocumentStatistics(String documentId) {
            this.documentId = documentId;
            this.featureHashToFeatureStatistics = new HashMap<>();
        }

        /**
         * The list is created on the first use of a hash and appended to afterwards, so a repeated
         * feature keeps every statistic instead of replacing earlier ones.
         */
        public synchronized void addFeatureStatistic(Long featureHash, ClassificationFeatureStatistics classificationFeatureStatistics) {
            this.featureHashToFeatureStatistics.putIfAbsent(featureHash, new ArrayList<>());
            this.featureHashToFeatureStatistics.get(featureHash).add(classificationFeatureStatistics);
        }

        public String getDocumentId() {
            return documentId;
        }

        public void setDocumentId(String documentId) {
            this.documentId = documentId;
        }

        public Map<Long, Collection<ClassificationFeatureStatistics>> getFeatureHashToFeatureStatistics() {
            return featureHashToFeatureStatistics;
        }

        public void setFeatureHashToFeatureStatistics(Map<Long, Collection<ClassificationFeatureStatistics>> featureHashToFeatureStatistics) {
            this.featureHashToFeatureStatistics = featureHashToFeatureStatistics;
        }

        public String getOutcome() {
            return outcome;
        }

        public void setOutcome(String outcome) {
            this.outcome = outcome;
        }
    }

}
