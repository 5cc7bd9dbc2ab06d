/*
 * Pairs a task class with named parameter values collected fluently.
 */
package com.dorsadex.spa.core.workflow.task;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A task class with its parameters, for the workflow engine.
 */
public class TaskDescriptor<T extends BaseTask> {

    private final Class<T> taskClass;
    /**
     * Insertion-ordered; repeating a name replaces its value but keeps its first position.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public TaskDescriptor(Class<T> taskClass) {
        this.taskClass = taskClass;
    }

    public TaskDescriptor<T> parameter(String name, Object value) {
        parameters.put(name, value);
        return this;
    }

    public Class<T> getTaskClass() {
        return taskClass;
    }

    public Map<String, Object> getParameters() {
        // Returns the live map; its keys are what BaseTask.init looks up when given this map.
        return parameters;
    }
}
