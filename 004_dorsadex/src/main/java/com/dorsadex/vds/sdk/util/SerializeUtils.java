/*
 * Static helpers around Java object serialisation: save writes one object to a file, and load
 * reads one object back from a stream.
 */
package com.dorsadex.vds.sdk.util;

import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Java serialisation of objects.
 */
public final class SerializeUtils {

    private SerializeUtils() {
    }

    public static void save(Object object, Path file) {
        // Both streams close even on failure. Any IOException, including one for an object that is
        // not Serializable, becomes the unchecked SdkException that names the file.
        try (OutputStream out = Files.newOutputStream(file); ObjectOutputStream objects = new ObjectOutputStream(out)) {
            objects.writeObject(object);
        } catch (IOException e) {
            throw new SdkException("Cannot write " + file, e);
        }
    }

    /**
     * Reads one object; the stream is left open (it may be a jar entry).
     */
    public static Object load(InputStream in) throws IOException {
        // The caller's stream stays open, since closing this wrapper would close it too.
        // ClassNotFoundException is wrapped, while IOException propagates unchanged.
        ObjectInputStream objects = new ObjectInputStream(in);
        try {
            return objects.readObject();
        } catch (ClassNotFoundException e) {
            throw new SdkException(e);
        }
    }
}
