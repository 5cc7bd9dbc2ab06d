/*
 * Loads classpath resources through a class loader and returns them as URLs, as a UTF-8 buffered
 * reader, or as the whole text in a String.
 */
package com.dorsadex.nlp.uima.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class ResourceUtils {

    private ResourceUtils() {
        // hidden
    }

    public static URL getResource(String path) {
        return getResource(ResourceUtils.class, path);
    }

    public static URL getResource(Class callerClass, String path) {
        // ClassLoader resolution works from the classpath root, not relative to the caller's
        // package; a missing resource gives null.
        return callerClass.getClassLoader().getResource(path);
    }

    public static Reader getResourceReader(String path) {
        return new BufferedReader(
                new InputStreamReader(ResourceUtils.class.getClassLoader().getResourceAsStream(path),
                        StandardCharsets.UTF_8));
    }

    public static String readResource(String filePath) throws IOException {
        URL url = getResource(filePath);
        return IOUtils.toString(url, StandardCharsets.UTF_8);
    }

}
