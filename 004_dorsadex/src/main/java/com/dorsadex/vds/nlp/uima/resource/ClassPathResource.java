/*
 * Names a class path location and opens it on demand, throwing instead of returning null when it
 * is missing.
 */
package com.dorsadex.vds.nlp.uima.resource;

import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.InputStream;

/**
 * A resource on the class path, named by its absolute path.
 */
public final class ClassPathResource {

    private final String path;

    private ClassPathResource(String path) {
        this.path = path;
    }

    public static ClassPathResource from(String path) {
        return new ClassPathResource(path);
    }

    public String getPath() {
        return path;
    }

    /**
     * @return a new stream of the resource
     * @throws SdkException when the resource is missing
     */
    public InputStream openStream() {
        // Class.getResourceAsStream resolves a name without a leading slash against this class's
        // package; every call opens a new stream for the caller to close.
        InputStream in = ClassPathResource.class.getResourceAsStream(path);
        if (in == null) {
            throw new SdkException("Resource not found on the class path: " + path);
        }
        return in;
    }
}
