/*
 * Joins a base URL and a path.
 */
package com.dorsadex.rpa.internal.resources.ocr.util;

import org.apache.commons.lang3.StringUtils;

/**
 * URL helpers.
 */
public final class UriUtils {

    private static final String SEPARATOR = "/";

    private UriUtils() {
    }

    /**
     * Joins base and path with exactly one slash, e.g. "http://h/api/" and "/v2/x" give
     * "http://h/api/v2/x".
     */
    public static String appendPath(String base, String path) {
        return StringUtils.removeEnd(base, SEPARATOR) + SEPARATOR + StringUtils.removeStart(path, SEPARATOR);
    }
}
