/*
 * Runtime annotation naming an extractor's features; it is not Inherited, so a subclass reads none
 * unless it declares its own.
 */
package com.dorsadex.vds.sdk.api.nlp.fe.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Name of the features a feature extractor yields.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FeatureName {
    String value();
}
