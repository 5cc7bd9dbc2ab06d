/*
 * Holds one Gson built with default settings, shared through a static field; the class cannot be
 * instantiated.
 */
package com.dorsadex.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The shared Gson instance.
 */
public class GsonUtils {

    public static final Gson GSON = new GsonBuilder().create();

    private GsonUtils() {
    }
}
