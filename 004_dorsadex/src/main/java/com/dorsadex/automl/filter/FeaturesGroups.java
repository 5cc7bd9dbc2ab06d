/*
 * Finds features that duplicate one another across batches. The constructor splits one batch's
 * feature hashes by their value sets, merge intersects two such splits, and
 * selectNonDuplicatesFeatures keeps one hash per final group. Group ids are only labels: they are
 * compared for equality and renumbered on every merge.
 */
package com.dorsadex.automl.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Groups of mutually duplicate features over the batches seen so far. Two feature hashes are
 * duplicates when they carry the same set of values in every batch (a feature absent from a batch
 * has the empty set there). Merging is associative and a group built from an empty batch is its
 * identity.
 */
public class FeaturesGroups {

    /**
     * Feature hash to the id of its group; hashes with equal ids are duplicates.
     */
    private final Map<Long, Integer> groupOf;

    public FeaturesGroups(Collection<FeatureItem> batch) {
        Map<Long, Set<Double>> valuesByHash = new HashMap<>();
        for (FeatureItem item : batch) {
            // A TreeSet per hash ignores repeats and order, so values 2, 1, 2 and values 1, 2 give
            // equal sets.
            valuesByHash.computeIfAbsent(item.getFeatureNameHash(), h -> new TreeSet<>()).add(item.getValue());
        }
        Map<Set<Double>, Integer> ids = new HashMap<>();
        groupOf = new HashMap<>();
        // Equal value sets share an id; a new id is the count of distinct sets seen so far, so ids
        // run 0, 1, 2 in iteration order.
        valuesByHash.forEach((hash, values) -> groupOf.put(hash, ids.computeIfAbsent(values, v -> ids.size())));
    }

    private FeaturesGroups(Map<Long, Integer> groupOf) {
        this.groupOf = groupOf;
    }

    /**
     * Features stay in one group only when they share a group on both sides; a feature unknown to
     * one side shares that side's group with every other feature unknown to it.
     */
    public FeaturesGroups merge(FeaturesGroups other) {
        Set<Long> hashes = new HashSet<>(groupOf.keySet());
        hashes.addAll(other.groupOf.keySet());
        Map<List<Integer>, Integer> ids = new HashMap<>();
        Map<Long, Integer> merged = new HashMap<>();
        for (Long hash : hashes) {
            List<Integer> key = new ArrayList<>(2);
            // -1 marks an absent hash and real ids are never negative. For example, h1 in groups 0
            // and 0 and h2 in group 0 but absent on the other side give keys [0, 0] and [0, -1],
            // so h1 and h2 split.
            key.add(groupOf.getOrDefault(hash, -1));
            key.add(other.groupOf.getOrDefault(hash, -1));
            merged.put(hash, ids.computeIfAbsent(key, k -> ids.size()));
        }
        return new FeaturesGroups(merged);
    }

    /**
     * One representative per group, the smallest hash; every hash when no features are duplicates.
     */
    public Set<Long> selectNonDuplicatesFeatures() {
        Map<Integer, Long> representative = new HashMap<>();
        // Math::min makes the pick independent of HashMap order.
        groupOf.forEach((hash, group) -> representative.merge(group, hash, Math::min));
        return new HashSet<>(representative.values());
    }
}
