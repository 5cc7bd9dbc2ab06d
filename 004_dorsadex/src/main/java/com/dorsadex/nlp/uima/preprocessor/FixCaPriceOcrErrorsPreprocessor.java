package com.dorsadex.nlp.uima.preprocessor;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FixCaPriceOcrErrorsPreprocessor extends BaseRegexPreprocessor {

    @Override
    protected Collection<String> getRegexpReplacements() {
        return Collections.emptyList();
    }

    @Override
    protected Map<String, String> getRegexpReplacement() {
        // LinkedHashMap keeps insertion order, which is the order the rules run in, so each rule
        // sees text already changed by the rules above it.
        Map<String, String> regexpReplacements = new LinkedHashMap<>();
        // fix decimal and thousands separators
        regexpReplacements.put("(\\d),(\\d{2}\\D)", "$1\\.$2");
        // A space before exactly two final digits becomes a decimal point, e.g. "12 50 " becomes
        // "12.50 ".
        regexpReplacements.put("(\\d+)\\s(\\d{2}(?=[^\\.\\,\\d]|$))", "$1\\.$2");
        // One to three digits, a dot and exactly three digits become a thousands group, e.g. "
        // 1.234 " becomes " 1,234 ".
        regexpReplacements.put("(?<=\\D|^)(\\d\\d?\\d?)\\.(\\d{3}(?=\\D|$))", "$1\\,$2");
        // fix currency signs with a space after
        regexpReplacements.put("([$€£฿¢₡₫ƒ₭₤₦₨₱៛₪৳₸₮₩¥؋₵₲₴])\\s+(\\d)", "$1$2");
        regexpReplacements.put("(\\-)\\s+([$€£฿¢₡₫ƒ₭₤₦₨₱៛₪৳₸₮₩¥؋₵₲₴\\d])", "$1$2");
        // remove the whitespaces inside numbers
        regexpReplacements.put("(\\d)\\s+(?=[\\d,.])", "$1");
        regexpReplacements.put("([,.])\\s+(?=\\d)", "$1");
        // fix decimal separator written as a comma or a dash
        regexpReplacements.put("(\\d+)[,\\-](\\d{2})(?=[^\\.\\,\\d]|$)", "$1\\.$2");
        // fix decimal digits with a whitespace inside
        regexpReplacements.put("(\\d(?:[,\\.])?)\\s+(\\d)", "$1$2");
        regexpReplacements.put("(\\d)\\s+((?:[,\\.])?\\d)", "$1$2");
        return regexpReplacements;
    }
}
