/*
 * Static helpers that work as a pair. putNextJarEntry writes a file as a named entry, and
 * getNextJarEntry steps through entries and fails when the next one has a different name. A reader
 * must therefore ask for entries in exactly the order the writer added them.
 */
package com.dorsadex.mlbridge.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

/**
 * Writes and reads the named entries of a classifier jar, in order.
 */
public final class JarStreams {

    private JarStreams() {
    }

    /**
     * Adds an entry called name holding the content of the given file.
     */
    public static void putNextJarEntry(JarOutputStream jar, String name, File file) throws IOException {
        jar.putNextEntry(new JarEntry(name));
        // Streams the file content straight into the open entry. closeEntry then finishes that
        // entry before the caller adds another.
        Files.copy(file.toPath(), jar);
        jar.closeEntry();
    }

    /**
     * Moves to the next entry, which must be called name; the stream then reads that entry's content.
     */
    public static JarEntry getNextJarEntry(JarInputStream jar, String name) throws IOException {
        JarEntry entry = jar.getNextJarEntry();
        if (entry == null) {
            throw new IOException("Expected jar entry " + name + " but the jar has no more entries");
        }
        // The name must match exactly. A jar whose entries are missing or out of order fails here,
        // so the caller never reads the wrong content.
        if (!name.equals(entry.getName())) {
            throw new IOException("Expected jar entry " + name + " but found " + entry.getName());
        }
        return entry;
    }
}
