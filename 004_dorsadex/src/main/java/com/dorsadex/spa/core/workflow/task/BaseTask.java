/*
 * Base class whose init fills annotated fields from a configuration map by reflection before the
 * task runs.
 */
package com.dorsadex.spa.core.workflow.task;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * A task of a workflow. The workflow engine (the host) calls {@link #init(Map)} and then runs the task.
 */
public abstract class BaseTask {

    /**
     * Sets each {@link Parameter} field of the class hierarchy to the configuration value of its name, as is;
     * absent keys leave the field unchanged.
     */
    public void init(Map<String, Object> taskConfig) throws Exception {
        // Walks from the runtime class up to, but not including, Object, so Parameter fields
        // inherited from superclasses are filled as well.
        for (Class<?> type = getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Parameter parameter = field.getAnnotation(Parameter.class);
                // Uses containsKey rather than a null check, so a key mapped to null sets the
                // field to null.
                if (parameter != null && taskConfig.containsKey(parameter.value())) {
                    field.setAccessible(true);
                    // No conversion is done: a value of the wrong type, or null for a primitive
                    // field, makes field.set throw IllegalArgumentException.
                    field.set(this, taskConfig.get(parameter.value()));
                }
            }
        }
    }
}
