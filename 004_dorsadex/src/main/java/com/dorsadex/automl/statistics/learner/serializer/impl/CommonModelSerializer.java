/*
 * Converts any object to JSON text and back with one shared Gson instance, and moves that text to
 * and from UTF-8 files.
 */
package com.dorsadex.automl.statistics.learner.serializer.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Writes and reads statistics models as JSON files.
 */
public class CommonModelSerializer {

    /**
     * Lets NaN and infinities be written; by default Gson rejects them.
     */
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    /**
     * @throws IOException also when the file does not exist
     */
    public <T> T readFromFile(String path, Class<T> type) throws IOException {
        return GSON.fromJson(Files.readString(Paths.get(path), StandardCharsets.UTF_8), type);
    }

    /**
     * Creates the parent folders when missing.
     */
    public void writeToFile(Object model, String path) throws IOException {
        Path file = Paths.get(path);
        // A bare file name has no parent, so no folder is created for it.
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        Files.writeString(file, GSON.toJson(model), StandardCharsets.UTF_8);
    }
}
