/*
 * Maps feature strings to 64-bit hashes taken from a murmur3 128-bit hash with seed 0, and saves
 * or loads lists of these hashes as text files with one decimal number per line. Because the seed
 * is fixed, a string gets the same hash in every run. Hashes written by writeFeatureHashes can
 * therefore be read back by readComponentHashes and compared with newly computed ones.
 */
package com.dorsadex.automl.fe.util;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Contains utility methods to generate murmur3 128-bit hashes of features.
 */
public class FeatureExtractorHashUtils {

    public static final HashFunction HASH_FUNCTION = Hashing.murmur3_128(0);

    private FeatureExtractorHashUtils() {
    }

    public static List<Long> generateHashes(Collection<String> features) {
        return features.stream()
                .map(FeatureExtractorHashUtils::generateHash)
                .collect(Collectors.toList());
    }

    /**
     * asLong keeps the first eight bytes of the 128-bit hash, so distinct strings can still
     * collide.
     */
    public static long generateHash(String feature) {
        return HASH_FUNCTION.hashString(feature, StandardCharsets.UTF_8).asLong();
    }


    /**
     * Creates missing parent folders and replaces any existing file at path; an IOException is
     * rethrown unchecked.
     */
    public static void writeFeatureHashes(Collection<Long> featureHashes, Path path) {
        final List<String> records = featureHashes
                .stream()
                .map(String::valueOf)
                .collect(Collectors.toList());

        try {
            Files.createDirectories(path.getParent());
            Files.write(path, records, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the lines as UTF-8; a line that is not a decimal long, including a blank one, throws
     * NumberFormatException.
     */
    public static Collection<Long> readComponentHashes(Path path) {
        try {
            return Files.readAllLines(path)
                    .stream()
                    .map(Long::parseLong)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
