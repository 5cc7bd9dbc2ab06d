package com.dorsadex.automl.explainer;

import com.oracle.labs.mlrg.olcut.util.MutableLong;

import java.util.Map;
import java.util.stream.Collectors;

import org.tribuo.CategoricalInfo;

public class CategoricalInfoLocal extends CategoricalInfo {

    /**
     * The idx is passed to the parent as the feature name.
     */
    public CategoricalInfoLocal(String idx, Map<Double, Long> map) {
        super(idx);
        // Replaces the inherited counts with one mutable counter per value.
        valueCounts =
                map.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> new MutableLong(e.getValue())));
    }
}
