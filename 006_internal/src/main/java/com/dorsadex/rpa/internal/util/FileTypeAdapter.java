/*
 * Gson TypeAdapter whose read undoes its write: write emits File.getPath as given, so a relative
 * path stays relative, and read builds a File from that same string.
 */
package com.dorsadex.rpa.internal.util;

import java.io.File;
import java.io.IOException;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Serializes a File as its path string; null stays JSON null.
 */
public class FileTypeAdapter extends TypeAdapter<File> {

    @Override
    public void write(JsonWriter out, File file) throws IOException {
        if (file == null) {
            out.nullValue();
        } else {
            out.value(file.getPath());
        }
    }

    @Override
    public File read(JsonReader in) throws IOException {
        // Peeking first is needed because nextString fails on a JSON null; nextNull consumes that
        // token so the reader moves on.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return new File(in.nextString());
    }
}
