/*
 * Small static helpers for feature extraction: a type check that logs rejected objects,
 * character-class tests on text, and cutting of prefixes and suffixes.
 */
package com.dorsadex.nlp.uima.util;

import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;

import java.lang.invoke.MethodHandles;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractorsUtil {

    private ExtractorsUtil() {}

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public static boolean isFeatureExtractor(Object obj) {
        boolean isFE = obj instanceof FeatureExtractor;

        // Logs the class name, or null for a null object, so a failed deserialization shows what
        // arrived instead.
        if (!isFE) logger.error("Can not deserialize feature extractor {}. " +
                "Object {} is not instance of FeatureExtractor", obj, describeClass(obj));

        return isFE;
    }

    public static boolean isAllDigit(CharSequence seq) {
        if (seq == null || StringUtils.isEmpty(seq)) {
            return false;
        }

        for (int i = 0, n = seq.length(); i < n; i++) {
            char c = seq.charAt(i);
            // Character.isDigit accepts any Unicode decimal digit, not only 0 to 9; null and empty
            // input return false.
            if (!Character.isDigit(c)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isAllUpperCaseOrDigit(CharSequence seq) {
        if (seq == null || StringUtils.isEmpty(seq)) {
            return false;
        }

        for (int i = 0, n = seq.length(); i < n; i++) {
            char c = seq.charAt(i);
            // Each char must be an uppercase letter or a digit, so AB12 passes and Ab1 fails.
            if (!Character.isUpperCase(c) && !Character.isDigit(c)) {
                return false;
            }
        }

        return true;
    }

    public static String getFirstNCharIncludingSelf(String text, int N) {
        // When N reaches the text length the text itself is returned; a negative N makes substring
        // throw.
        if (text.length() <= N) return text;
        return text.substring(0, N);
    }

    public static String getLastNCharIncludingSelf(String text, int N) {
        if (text.length() <= N) return text;
        return text.substring(text.length() - N);
    }

    private static String describeClass(Object obj) {
        return obj == null ? "null" : obj.getClass().getName();
    }
}
