/*
 * Collects named parameters for a desktop script in insertion order; create starts the chain and
 * add extends it.
 */
package com.dorsadex.rpa.helpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named parameters of a desktop script; values may be null.
 */
public class ScriptParams {

    /**
     * A repeated name replaces the earlier value but keeps its first position; toMap returns this
     * same map, so later adds show through it.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    private ScriptParams() {
    }

    public static ScriptParams create(final String name, final Object value) {
        return new ScriptParams().add(name, value);
    }

    public ScriptParams add(final String name, final Object value) {
        params.put(name, value);
        return this;
    }

    public Map<String, Object> toMap() {
        return params;
    }
}
