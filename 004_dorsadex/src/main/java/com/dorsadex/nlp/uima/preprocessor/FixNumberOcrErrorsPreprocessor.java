package com.dorsadex.nlp.uima.preprocessor;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FixNumberOcrErrorsPreprocessor extends BaseRegexPreprocessor {

    @Override
    protected Collection<String> getRegexpReplacements() {
        return Collections.emptyList();
    }

    @Override
    protected Map<String, String> getRegexpReplacement() {
        // Each rule needs a digit on both sides, e.g. "2I5" becomes "215"; a match takes in both
        // digits, so in "1I1I1" one pass replaces only the first letter.
        Map<String, String> regexpReplacements = new LinkedHashMap<>();
        regexpReplacements.put("(\\d)I(\\d)", "$1\\1$2");   // substitute "I" (uppercase) between numbers
        regexpReplacements.put("(\\d)i(\\d)", "$1\\1$2");   // substitute "i" (lowercase) between numbers
        regexpReplacements.put("(\\d)r(\\d)", "$1\\1$2");   // substitute "r" between numbers
        regexpReplacements.put("(\\d)O(\\d)", "$1\\0$2");   // substitute letter "O" with zero between numbers
        regexpReplacements.put("(\\d)o(\\d)", "$1\\0$2");   // substitute letter "o" with zero between numbers
        regexpReplacements.put("(\\d)D(\\d)", "$1\\0$2");   // substitute letter "D" with zero between numbers
        regexpReplacements.put("(\\d)B(\\d)", "$1\\8$2");   // substitute letter "B" with 8 between numbers
        regexpReplacements.put("(\\d)S(\\d)", "$1\\5$2");   // substitute letter "S" with 5 between numbers
        // Unlike the rules above, this replaces "Ó" everywhere, not only between digits.
        regexpReplacements.put("Ó", "0");                   // substitute character "Ó" with zero
        return regexpReplacements;
    }
}
