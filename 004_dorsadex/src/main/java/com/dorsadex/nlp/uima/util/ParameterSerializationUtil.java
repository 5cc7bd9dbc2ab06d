/*
 * Stores a parameter map as parameters.json in a given folder and reads such a file back, wrapping
 * IOException in SdkException.
 */
package com.dorsadex.nlp.uima.util;

import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ParameterSerializationUtil {
    private ParameterSerializationUtil() {
    }

    public static void saveParameters(String destPath, Map<String, Object> parameters) {
        try {
            JsonSerializationUtil.writeObject(new File(destPath, "parameters.json"), parameters);
        } catch (IOException ex) {
            throw new SdkException(ex);
        }
    }

    public static Map<String, Object> loadParameters(File modelFile) {
        try {
            // Takes the parameters file itself, not its folder as saveParameters does.
            return (Map<String, Object>) JsonSerializationUtil.readObject(modelFile);
        } catch (IOException ex) {
            throw new SdkException(ex);
        }
    }
}
