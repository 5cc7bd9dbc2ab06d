/*
 * Holds the shared Gson instances and reflective Type tokens for generic collections. Type
 * arguments are erased at runtime, so a token such as TYPE_MAP_STRING_OBJECT must be passed to
 * fromJson to get typed maps or lists back. GSON handles File values through FileTypeAdapter;
 * GSON_PRETTY_PRINT does not have that adapter.
 */
package com.dorsadex.rpa.internal.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used in serialization
 */
public class GsonUtils {
    /**
     * This is the instance ExtraCapabilities and PointedCoordinates use for their JSON conversion.
     */
    public static final Gson GSON = new GsonBuilder().registerTypeAdapter(File.class, new FileTypeAdapter()).create();

    /**
     * Writes indented multi-line output but lacks the File adapter registered on GSON.
     */
    public static final Gson GSON_PRETTY_PRINT = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Each anonymous TypeToken subclass captures its full generic type so Gson knows the element
     * types.
     */
    public static final Type TYPE_LIST_STRING = new TypeToken<List<String>>() {
    }.getType();
    public static final Type TYPE_LIST_LONG = new TypeToken<List<Long>>() {
    }.getType();
    public static final Type TYPE_SET_STRING = new TypeToken<Set<String>>() {
    }.getType();
    public static final Type TYPE_LIST_MAP_STRING_STRING = new TypeToken<List<Map<String, String>>>() {
    }.getType();
    public static final Type TYPE_LIST_MAP_STRING_OBJECT = new TypeToken<List<Map<String, Object>>>() {
    }.getType();

    public static final Type TYPE_MAP_STRING_STRING = new TypeToken<Map<String, String>>() {
    }.getType();
    public static final Type TYPE_MAP_STRING_OBJECT = new TypeToken<Map<String, Object>>() {
    }.getType();
    /**
     * LinkedHashMap keeps keys in the order they appear in the JSON.
     */
    public static final Type TYPE_LINKED_MAP_STRING_STRING = new TypeToken<LinkedHashMap<String, String>>() {
    }.getType();
    public static final Type TYPE_MAP_STRING_LONG = new TypeToken<Map<String, Long>>() {
    }.getType();
    public static final Type TYPE_MAP_STRING_MAP_STRING_STRING = new TypeToken<Map<String, Map<String, String>>>() {
    }.getType();
    public static final Type TYPE_MAP_STRING_MAP_STRING_LIST = new TypeToken<Map<String, Map<String, List<Object>>>>() {
    }.getType();
    public static final Type TYPE_MAP_STRING_LIST_MAP_STRING = new TypeToken<Map<String, List<Map<String, String>>>>() {
    }.getType();

    /**
     * Private so the holder is never instantiated.
     */
    private GsonUtils() {
    }

}
