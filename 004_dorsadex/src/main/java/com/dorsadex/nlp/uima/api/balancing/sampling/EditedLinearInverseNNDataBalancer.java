/*
 * Undersamples the most frequent class with an edited-nearest-neighbour rule. balance picks the
 * majority class from the given counts and turns every instance into a sparse index-to-value map
 * with its Euclidean norm. Each majority instance is then checked against its most cosine-similar
 * instance outside its own fold and is dropped on a class mismatch. The search is linear, so a
 * list of n instances costs about n squared similarity computations.
 */
package com.dorsadex.nlp.uima.api.balancing.sampling;

import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Label;

import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Edited-nearest-neighbour undersampling of the majority class. The list is split into foldCount
 * folds; a majority instance is dropped when its nearest neighbour (cosine similarity, searched
 * linearly in the other folds) belongs to another class. Instances of the other classes are always
 * kept.
 */
public class EditedLinearInverseNNDataBalancer {

    /**
     * Read only; the result holds the same instance objects.
     */
    private final InstanceList instanceList;
    private final int foldCount;

    public EditedLinearInverseNNDataBalancer(InstanceList instanceList, int foldCount) {
        this.instanceList = instanceList;
        // At least two folds, so every instance has others outside its fold to compare with.
        this.foldCount = Math.max(2, foldCount);
    }

    /**
     * Returns a subset (the same objects, in list order) of the list.
     */
    public InstanceList balance(Multiset<String> targetCounts) {
        InstanceList result = instanceList.cloneEmpty();
        // With no counts, or fewer than two instances, the whole list is returned as a copy.
        if (targetCounts.isEmpty() || instanceList.size() < 2) {
            result.addAll(instanceList);
            return result;
        }
        // Ties go to the first maximal entry in the multiset's iteration order. The keys must be
        // in the same string form that target() produces, or no instance counts as majority.
        String majority = targetCounts.entrySet().stream()
                .max(Ordering.natural().onResultOf(Multiset.Entry::getCount))
                .get()
                .getElement();

        List<Map<Integer, Double>> vectors = new ArrayList<>();
        List<Double> norms = new ArrayList<>();
        for (Instance instance : instanceList) {
            Map<Integer, Double> vector = toMap((FeatureVector) instance.getData());
            vectors.add(vector);
            // Norms are computed once per instance and reused for every comparison in which it
            // takes part.
            norms.add(Math.sqrt(vector.values().stream().mapToDouble(v -> v * v).sum()));
        }

        for (int i = 0; i < instanceList.size(); i++) {
            Instance instance = instanceList.get(i);
            // Non-majority instances and instances with a null label fail the first test and are
            // always kept.
            if (!majority.equals(target(instance)) || !neighbourDisagrees(i, vectors, norms)) {
                result.add(instance);
            }
        }
        return result;
    }

    private boolean neighbourDisagrees(int i, List<Map<Integer, Double>> vectors, List<Double> norms) {
        // Folds are by index modulo foldCount. Example: with 3 folds, instance 4 is in fold 1 and
        // is compared with every index except 1, 4, 7 and so on.
        int fold = i % foldCount;
        double best = Double.NEGATIVE_INFINITY;
        int nearest = -1;
        for (int j = 0; j < vectors.size(); j++) {
            if (j % foldCount == fold) {
                continue;
            }
            double similarity = cosine(vectors.get(i), norms.get(i), vectors.get(j), norms.get(j));
            // Strict greater-than keeps the lowest index among equally similar neighbours.
            if (similarity > best) {
                best = similarity;
                nearest = j;
            }
        }
        // Target strings are compared with Objects.equals, so a null label agrees only with
        // another null label.
        return nearest >= 0 && !Objects.equals(target(instanceList.get(i)), target(instanceList.get(nearest)));
    }

    private static double cosine(Map<Integer, Double> a, double normA, Map<Integer, Double> b, double normB) {
        // A zero vector has similarity 0 with everything instead of dividing by zero.
        if (normA == 0 || normB == 0) {
            return 0;
        }
        double dot = 0;
        // Only indices present in both maps add to the dot product.
        for (Map.Entry<Integer, Double> entry : a.entrySet()) {
            Double other = b.get(entry.getKey());
            if (other != null) {
                dot += entry.getValue() * other;
            }
        }
        return dot / (normA * normB);
    }

    private static Map<Integer, Double> toMap(FeatureVector vector) {
        Map<Integer, Double> map = new HashMap<>();
        int[] indices = vector.getIndices();
        double[] values = vector.getValues();
        for (int location = 0; location < vector.numLocations(); location++) {
            // A repeated index is summed into one entry, and a missing values array means binary
            // features of value 1.0.
            map.merge(indices[location], values == null ? 1.0 : values[location], Double::sum);
        }
        return map;
    }

    private static String target(Instance instance) {
        Label label = (Label) instance.getTarget();
        return label == null ? null : String.valueOf(label.getEntry());
    }
}
