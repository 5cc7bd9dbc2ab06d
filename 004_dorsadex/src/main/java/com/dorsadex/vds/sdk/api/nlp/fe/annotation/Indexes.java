/*
 * Groups Index entries on a class; not Inherited, so findIndexes walks superclasses itself.
 */
package com.dorsadex.vds.sdk.api.nlp.fe.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The indexes a component needs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Indexes {
    Index[] value();
}
