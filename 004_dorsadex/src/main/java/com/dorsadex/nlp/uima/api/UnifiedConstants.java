/*
 * Holds a shared reflection Type used to read UnifiedInstance with Gson. The class cannot be
 * instantiated.
 */
package com.dorsadex.nlp.uima.api;

import com.dorsadex.nlp.uima.api.writer.UnifiedInstance;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Types shared by the readers of unified feature lines.
 */
public final class UnifiedConstants {

    /**
     * The anonymous TypeToken subclass captures the type at runtime.
     */
    public static final Type TYPE_UNIFIED_INSTANCE = new TypeToken<UnifiedInstance>() {
    }.getType();

    private UnifiedConstants() {
    }
}
