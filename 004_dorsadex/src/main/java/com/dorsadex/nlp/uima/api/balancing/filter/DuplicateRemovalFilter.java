/*
 * Removes repeated instances of one chosen class from a MALLET list and keeps list order.
 * Duplicates are detected by a string key built from the feature vector's index and value arrays,
 * and the first occurrence of each key wins. Instances with a null target or another class are
 * copied through without a check.
 */
package com.dorsadex.nlp.uima.api.balancing.filter;

import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Label;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Drops repeated instances of one target class: an instance of that class whose features (indices
 * and values) equal those of an earlier one is left out. Other classes pass unchanged.
 */
public class DuplicateRemovalFilter {

    /**
     * Compared with Objects.equals against the label entry, so it matches only when the entry
     * equals this exact object, for example the same String.
     */
    private final String targetClass;

    public DuplicateRemovalFilter(String targetClass) {
        this.targetClass = targetClass;
    }

    public InstanceList filter(InstanceList instanceList) {
        InstanceList result = instanceList.cloneEmpty();
        Set<List<Object>> seen = new HashSet<>();
        for (Instance instance : instanceList) {
            Label target = (Label) instance.getTarget();
            if (target != null && Objects.equals(targetClass, target.getEntry())) {
                FeatureVector vector = (FeatureVector) instance.getData();
                // Example: indices [3, 7] with values [1.0, 2.0] give the key ("[3, 7]", "[1.0,
                // 2.0]"). Identical sets of features stored in a different index order give a
                // different key and are both kept.
                List<Object> key = Arrays.asList(Arrays.toString(vector.getIndices()), Arrays.toString(vector.getValues()));
                // Set.add returns false when the key was already seen, so only later repeats are
                // skipped.
                if (!seen.add(key)) {
                    continue;
                }
            }
            result.add(instance);
        }
        return result;
    }
}
