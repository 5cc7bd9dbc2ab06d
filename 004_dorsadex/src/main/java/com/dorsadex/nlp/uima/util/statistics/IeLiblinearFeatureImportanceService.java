/*
 * Records, for tokens the information extraction classifier marks as entities, which individual
 * features point to an entity outcome and how strongly. The classifier is loaded from a jar at
 * construction. Per-token calls append IeFeatureStatistics to a synchronized list kept per
 * document id in a concurrent map. getAndRemoveFeaturesStatisticsFromService hands over a
 * document's list and drops it. The outcome O is treated throughout as the non-entity outcome.
 */
package com.dorsadex.nlp.uima.util.statistics;

import com.dorsadex.automl.fe.util.FeatureExtractorHashUtils;
import com.dorsadex.mlbridge.ml.Classifier;
import com.dorsadex.mlbridge.ml.classifier.factory.JarClassifierFactory;
import com.dorsadex.vds.nlp.component.explanation.statistics.IeFeatureStatistics;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

public class IeLiblinearFeatureImportanceService extends BaseFeatureImportanceService {

    private final ConcurrentMap<String, List<IeFeatureStatistics>> documentIdToFeaturesStatistics = new ConcurrentHashMap<>();

    private Classifier<String> classifier;

    public IeLiblinearFeatureImportanceService(String classifierJarPath) {
        loadClassifier(classifierJarPath);
    }

    public ConcurrentMap<String, List<IeFeatureStatistics>> getDocumentIdToFeaturesStatistics() {
        return documentIdToFeaturesStatistics;
    }


    /**
     * Uses the token's own classifier result as a gate: the token's features are scored and
     * recorded only when its top outcome is not O.
     */
    public void addStatisticsToFeatures(Map<FeatureExtractor<?>, Collection<Feature>> featureExtractorValueMap,
                                        Token token,
                                        Map<String, Double> classifierResultData,
                                        String documentId) {

        String outcomeName = getTopOutcome(classifierResultData);

        boolean isPositiveDetection = !outcomeName.equals("O");
        if (isPositiveDetection) {
            addStatisticsToFeatures(featureExtractorValueMap, token, documentId);
        }
    }

    /**
     * Returns null for a document with no recorded statistics, including one whose tokens and
     * features all came out as O.
     */
    public List<IeFeatureStatistics> getAndRemoveFeaturesStatisticsFromService(Document document) {
        String documentId = document.getId();
        List<IeFeatureStatistics> ieFeatureStatistics = this.documentIdToFeaturesStatistics.get(documentId);
        this.documentIdToFeaturesStatistics.remove(documentId);
        return ieFeatureStatistics;
    }

    public void addStatisticsToFeatures(Map<FeatureExtractor<?>, Collection<Feature>> featureExtractorValueMap,
                                        Token token,
                                        String documentId) {
        // putIfAbsent followed by get makes concurrent callers share one list, and the
        // synchronized wrapper lets them append to it concurrently.
        documentIdToFeaturesStatistics.putIfAbsent(documentId, Collections.synchronizedList(new ArrayList<>()));
        List<IeFeatureStatistics> ieFeatureStatisticsList = documentIdToFeaturesStatistics.get(documentId);
        featureExtractorValueMap.forEach((fe, fes) -> {
            fes.forEach(feature -> {
                // Scoring a single feature shows which outcome that feature favours by itself,
                // apart from the token's other features.
                Map<String, Double> classifierResultData = classifier.score(Arrays.asList(feature));
                String outcomeName = getTopOutcome(classifierResultData);
                // If Non-entity encountered, don't add it to the FeatureStatistics.
                if (outcomeName.equals("O")) {
                    return;
                }
                long featureHash = FeatureExtractorHashUtils.generateHash(feature.getName());

                IeFeatureStatistics ieFeatureStatistics = new IeFeatureStatistics.IeBuilder()
                        .tokenText(token.getText())
                        .tokenBeginPosition(token.getBegin())
                        .tokenEndPosition(token.getEnd())
                        .featureExtractorId(fe.getClass().getName())
                        .featureNameHash(featureHash)
                        .featureValue(feature.getValue())
                        .featureName(feature.getName())
                        .outcome(outcomeName)
                        .score(classifierResultData.get(outcomeName))
                        .build();

                ieFeatureStatisticsList.add(ieFeatureStatistics);
            });
        });
    }

    private static String getTopOutcome(Map<String, Double> classifierResultData) {
        // Picks the outcome with the largest absolute score; for example, {O: 0.2, X: -0.7} gives
        // X. An empty map makes get(0) throw IndexOutOfBoundsException.
        return classifierResultData.entrySet()
                .stream()
                .sorted(Comparator.comparingDouble(e -> -Math.abs(e.getValue())))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList())
                .get(0);
    }

    /**
     * An IOException while loading becomes an SdkException, so a bad jar path makes construction
     * fail.
     */
    private void loadClassifier(String classifierJarPath) {
        JarClassifierFactory classifierFactory = new JarClassifierFactory();
        classifierFactory.setClassifierJarPath(classifierJarPath);
        try {
            classifier = classifierFactory.createClassifier();
        } catch (IOException e) {
            throw new SdkException(e);
        }
    }
}
