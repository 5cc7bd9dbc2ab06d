package com.dorsadex.automl.search.heuristic.classification;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Table;
import com.google.common.collect.TreeBasedTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stores series of {@link ClassificationFeResult} for heuristic calculation purposes.
 * Table of feature values grouped by feature and class is created
 * and frequency of each class is calculated.
 * Feature count is not stored in this results aggregator.
 */
public class ClassificationFeatureResultsAggregator {

    /**
     * When two extractors report the same hash, the last one added wins.
     */
    @VisibleForTesting
    private Map<Long, String> feature2FeatureExtractorMap = new HashMap<>();

    // class to feature mapping
    @VisibleForTesting
    private Table<String, Long, FeatureValues> class2FeatureTable = TreeBasedTable.create();

    // document frequency of each class
    @VisibleForTesting
    private Multiset<String> class2Frequency = HashMultiset.create();

    /**
     * Each document is counted once toward class frequency, under the class of its first result.
     */
    private Set<String> documentIds = new HashSet<>();

    public ClassificationFeatureResultsAggregator() {
    }

    public ClassificationFeatureResultsAggregator addAll(Iterable<ClassificationFeResult> results) {
        results.forEach(this::addResult);
        return this;
    }

    /**
     * @return sum across all values of all features
     */
    public int getNumberOfFeatureValues() {
        // Counts values, not features. A feature with two values in one class and one in another
        // adds 3.
        return class2FeatureTable.values().stream()
                .map(FeatureValues::getValues)
                .mapToInt(List::size)
                .sum();
    }

    /**
     * Live views of the table in sorted key order; they change as results are added. Only classes
     * with at least one result appear.
     */
    public Set<Long> getFeatures() {
        return class2FeatureTable.columnKeySet();
    }

    public Set<String> getClasses() {
        return class2FeatureTable.rowKeySet();
    }

    /**
     * Returns non-null value.
     */
    public FeatureValues getFeatureValues(String clazz, long feature) {
        // The empty instance returned for a missing cell is not put into the table, so values
        // added to it are lost.
        FeatureValues featureValues = class2FeatureTable.get(clazz, feature);
        if (featureValues == null) {
            return new FeatureValues();
        } else {
            return featureValues;
        }
    }

    /**
     * Returns row for a particular class as Map: featureName -> Values for this class.
     */
    public Map<Long, FeatureValues> getFeatureValuesByClass(String clazz) {
        // Live view; an unknown class gives an empty map.
        return class2FeatureTable.row(clazz);
    }

    /**
     * Returns column for a particular feature as Map: className -> Values for this class.
     */
    public Map<String, FeatureValues> getFeatureValuesByFeatureName(long feature) {
        return class2FeatureTable.column(feature);
    }

    public int getNumberOfClasses() {
        // Counts classes that received a document count, not rows of the table.
        return class2Frequency.elementSet().size();
    }

    /**
     * Returns overall count of documents.
     */
    public int getNumberOfDocuments() {
        // Number of distinct document ids seen.
        return class2Frequency.size();
    }

    public int getNumberOfDocuments(String clazz) {
        // Zero for an unknown class.
        return class2Frequency.count(clazz);
    }

    public String getFeatureExtractorIdByFeature(long feature) {
        return feature2FeatureExtractorMap.get(feature);
    }

    public Set<Long> findAllFeaturesForExtractors(Set<String> featureExtractors) {
        // shortcut for the empty list
        if (featureExtractors.isEmpty()) {
            return Collections.emptySet();
        }

        // Linear scan over every known feature.
        return feature2FeatureExtractorMap.entrySet().stream()
                .filter(e -> featureExtractors.contains(e.getValue()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    /**
     * Scans through {@link #class2FeatureTable} and returns a mapping: hash -> classes containing this feature.
     */
    public Map<Long, List<String>> getFeatureToClassesMapping() {
        // Rows come in sorted class order, so each class list is sorted by class name.
        Map<String, Map<Long, FeatureValues>> class2Feature2ValuesMap = class2FeatureTable.rowMap();
        HashMap<Long, List<String>> featureToClassesMap = new HashMap<>();

        for (Map.Entry<String, Map<Long, FeatureValues>> e : class2Feature2ValuesMap.entrySet()) {
            String clazz = e.getKey();
            // add this class to the class list of every feature present for it
            Map<Long, FeatureValues> featureToValues = e.getValue();
            Set<Long> featureHashes = featureToValues.keySet();
            featureHashes.forEach(f -> {
                List<String> featureClasses = featureToClassesMap.computeIfAbsent(f, k -> new ArrayList<>());
                featureClasses.add(clazz);
            });
        }

        return featureToClassesMap;
    }

    private void addResult(ClassificationFeResult r) {
        String componentId = r.getFeatureExtractorId();
        long feature = r.getFeatureNameHash();
        double value = r.getFeatureValue();
        String className = r.getClassName();

        feature2FeatureExtractorMap.put(feature, componentId);

        FeatureValues featureValues = class2FeatureTable.get(className, feature);
        if (featureValues == null) {
            featureValues = new FeatureValues();
            class2FeatureTable.put(className, feature, featureValues);
        }

        featureValues.add(value);
        // Only the first result of a document id adds a class count. Later results for that id add
        // values even when their class differs.
        if (documentIds.add(r.getDocumentId())) {
            class2Frequency.add(className);
        }
    }
}
