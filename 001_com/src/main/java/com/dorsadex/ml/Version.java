package com.dorsadex.ml;

/**
 * Contains the current version of AutoMl API.
 */
public final class Version {

    /**
     * Stores current version of API.
     */
    private static final String VERSION = "10.2.3.3";

    /**
     * Returns currently used version of API.
     *
     * @return String that contains current version of API
     */
    public static String getVersion() {
        // Always returns this fixed string; nothing is read from the build or manifest.
        return VERSION;
    }

}
