/*
 * Holds the single shared Gson instance that all readers and writers of unified lines use. Gson
 * instances are thread-safe, so the writers' threads can share it.
 */
package com.dorsadex.nlp.uima.api.writer;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson every writer and reader of unified feature lines uses: field names as declared,
 * compact, NaN and infinite feature values allowed.
 */
public final class UnifiedFeatureGsonFieldNamePolicy {

    /**
     * Maps every Java field name to itself, so JSON keys match the declared names exactly.
     */
    private static final FieldNamingStrategy FIELD_NAMES = field -> field.getName();

    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(FIELD_NAMES)
            .serializeSpecialFloatingPointValues()
            .create();

    private UnifiedFeatureGsonFieldNamePolicy() {
    }
}
