package com.dorsadex.rpa.jvmagent.util;

import custom.com.google.gson.Gson;
import custom.com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON conversion with the agent's relocated Gson. Meta ids are written and read here, so both
 * sides share one key order.
 */
public final class GsonConverter {

    public static final Type MAP_WITH_STRINGS_TYPE = new TypeToken<Map<String, String>>() { }.getType();

    private final Gson gson = new Gson();

    public String toJson(Object source) {
        return gson.toJson(source);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
