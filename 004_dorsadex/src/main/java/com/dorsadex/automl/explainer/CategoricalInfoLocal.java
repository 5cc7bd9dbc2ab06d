package com.dorsadex.automl.explainer;

import com.oracle.labs.mlrg.olcut.util.MutableLong;

import java.util.Map;
import java.util.stream.Collectors;

import org.tribuo.CategoricalInfo;

public class CategoricalInfoLocal extends CategoricalInfo {

    /**
     * The name is passed to the parent as the feature name.
     */
    public CategoricalInfoLocal(String name, Map<Double, Long> observedCounts) {
        super(name);
        // Replaces the inherited counts with one mutable counter per value.
        valueCounts =
                observedCounts.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> new MutableLong(e.getValue())));
    }
}
