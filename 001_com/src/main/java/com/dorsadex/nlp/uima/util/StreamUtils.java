package com.dorsadex.nlp.uima.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamUtils {
    private static Logger logger = LoggerFactory.getLogger(StreamUtils.class);

    private StreamUtils() {
    }

    /**
     * Uses reflection on private fields of JDK stream classes to find the file behind a stream.
     * Returns null when the chain ends without reaching a FileInputStream.
     */
    public static String extractFilePathFromStream(InputStream iStream) throws IllegalAccessException {
        try {
            if (iStream instanceof ObjectInputStream) {
                // An ObjectInputStream keeps its source in "bin". A failure here is only logged,
                // and the walk continues from the original stream.
                iStream = (InputStream) FieldUtils.readField(iStream, "bin", true);
            }
        } catch (Exception e) {
            logger.warn("Failed to read bin field from OIS", e);
        }
        // Walk the chain of wrapped streams until a FileInputStream is reached
        while (iStream != null) {
            if (iStream instanceof FileInputStream) {
                return (String) FieldUtils.readField(iStream, "path", true);
            }
            // Each step reads the "in" field. A stream without one makes readField throw.
            iStream = (InputStream) FieldUtils.readField(iStream, "in", true);
        }
        return null;
    }
}
