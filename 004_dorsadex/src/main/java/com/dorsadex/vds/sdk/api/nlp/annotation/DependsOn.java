/*
 * Lists the element types a component class reads, returned by
 * LifecycleEventExecutor.getDependsOnElementTypes.
 */
package com.dorsadex.vds.sdk.api.nlp.annotation;

import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Element types a component reads; used to order annotators.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface DependsOn {
    /**
     * Inherited: a subclass without its own DependsOn reports its superclass's list.
     */
    Class<? extends Element>[] value();
}
