/*
 * One index request, with no Target, written as an element of Indexes.
 */
package com.dorsadex.vds.sdk.api.nlp.fe.annotation;

import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A covered/covering query a component makes.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Index {
    Class<? extends Element> covered();

    Class<? extends Element> covering();

    /**
     * Leaving type out asks for both directions.
     */
    IndexType type() default IndexType.BIDIRECTIONAL;
}
