/*
 * Marks a field for BaseTask.init; runtime retention is what lets getAnnotation see it.
 */
package com.dorsadex.spa.core.workflow.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A task field filled from the task configuration entry of this name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {
    /**
     * The configuration key.
     */
    String value();
}
