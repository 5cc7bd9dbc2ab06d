package com.dorsadex.automl.register;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.dorsadex.nlp.uima.fe.context.ContextFeatureExtractor;
import com.dorsadex.nlp.uima.util.JsonSerializationUtil;
import com.dorsadex.vds.nlp.fe.util.FeatureExtractorUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ClassUtils;

/**
 * Ids have the form abbreviated class name, an optional '$' with the wrapped extractor class, then
 * '@' and the JSON hash.
 */
public class ComponentRegisterUtils {
    /**
     * ClassUtils shortens package segments to reach this length but never cuts the simple class
     * name.
     */
    private static final int CLASS_DESIRED_LENGTH = 40;
    /**
     * The seed is fixed because ids name files on disk; any other seed would change every id, and
     * files already written would no longer be found.
     */
    private static final HashFunction HASH_FUNCTION = Hashing.murmur3_128(0);

    private ComponentRegisterUtils() {
    }

    /**
     * Generates component ID based on the class name and a hash code of JSON.
     * Special case of {@link ContextFeatureExtractor} is processed: feature extractor class is added to abbreviated type name.
     * We expect that the same object will be serialized to the same JSON.
     */
    public static String generateId(Object component) {
        return generateId(component, JsonSerializationUtil.writeObjectToString(component));
    }

    /**
     * Generate component id
     *
     * @param component component
     * @param json      json representation of the component
     * @return component id
     */
    public static String generateId(Object component, String json) {
        // Equal JSON from different classes still gets different ids, because of the class prefix.
        StringBuilder stringBuilder = new StringBuilder();
        if (component instanceof ContextFeatureExtractor) {
            stringBuilder.append(abbreviateClassName(ContextFeatureExtractor.class));
            stringBuilder.append('$');

            // add name of feature extractor which was wrapped with context util
            Class<?> featureExtractorClass = FeatureExtractorUtil.getFeatureExtractorClass((ContextFeatureExtractor) component);
            stringBuilder.append(abbreviateClassName(featureExtractorClass));
        } else {
            Class<?> componentClass = component.getClass();
            stringBuilder.append(abbreviateClassName(componentClass));
        }

        stringBuilder.append('@');

        // Appends 32 lowercase hex characters for the 128-bit hash.
        stringBuilder.append(HASH_FUNCTION.hashString(json, StandardCharsets.UTF_8).toString());
        return stringBuilder.toString();
    }

    /**
     * Method is similar to {@link #generateId(Object)} but works on multiple components.
     */
    public static List<String> generateIds(Object... components) {
        return Arrays.stream(components)
                .map(ComponentRegisterUtils::generateId)
                .collect(Collectors.toList());
    }

    /**
     * Uses the first eight bytes of the same hash that ids use, so equal JSON gives an equal long.
     */
    public static long generateHash(Object component) {
        return HASH_FUNCTION.hashString(JsonSerializationUtil.writeObjectToString(component), StandardCharsets.UTF_8).asLong();
    }

    public static String createFileName(String componentId) {
        return componentId + ".json";
    }

    /**
     * Inverse of createFileName: strips ".json" if present, otherwise returns the name unchanged.
     */
    public static String restoreComponentId(final Path path) {
        return restoreComponentId(path.getFileName().toString());
    }

    public static String restoreComponentId(String filename) {
        if (FilenameUtils.isExtension(filename, "json")) {
            return FilenameUtils.removeExtension(filename);
        } else {
            return filename;
        }
    }

    /**
     * Writes one id per line in UTF-8 and overwrites the file; readComponentIds reads it back as
     * UTF-8.
     */
    public static void writeComponentIds(Iterable<String> componentIds, Path path) {
        try {
            Files.write(path, componentIds, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Collection<String> readComponentIds(Path path) {
        try {
            return Files.readAllLines(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String abbreviateClassName(Class<?> componentClass) {
        return ClassUtils.getAbbreviatedName(componentClass, CLASS_DESIRED_LENGTH);
    }


}
