/*
 * Keeps one process-wide, thread-safe map of named parameters, reached through getInstance.
 */
package com.dorsadex.vds.nlp.uima.model.lifecycle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parameters shared by the components of a run.
 */
public final class ComponentContext {

    private static final ComponentContext INSTANCE = new ComponentContext();

    private final Map<String, Object> parameters = new ConcurrentHashMap<>();

    private ComponentContext() {
    }

    public static ComponentContext getInstance() {
        return INSTANCE;
    }

    public void setParameter(String name, Object value) {
        // ConcurrentHashMap rejects null values, so a null value removes the name instead; a null
        // name still throws.
        if (value == null) {
            parameters.remove(name);
        } else {
            parameters.put(name, value);
        }
    }
}
