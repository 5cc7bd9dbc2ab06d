package com.dorsadex.nlp.uima.preprocessor;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FixCrPriceOcrErrorsPreprocessor extends BaseRegexPreprocessor {

    @Override
    protected Collection<String> getRegexpReplacements() {
        return Collections.emptyList();
    }

    @Override
    protected Map<String, String> getRegexpReplacement() {
        // LinkedHashMap keeps insertion order, which is the order the rules run in.
        Map<String, String> regexpReplacements = new LinkedHashMap<>();
        // fix decimal and thousands separators
        regexpReplacements.put("(\\d),(\\d{2}\\D)", "$1\\.$2");
        // A non-digit is needed before the number, so a number at the very start of the text is
        // not matched, e.g. "a1.234 " becomes "a1,234 ".
        regexpReplacements.put("(\\D\\d\\d?\\d?)\\.(\\d{3}\\D)", "$1\\,$2");
        // fix currency signs with a space after
        regexpReplacements.put("([$€£฿¢₡₫ƒ₭₤₦₨₱៛₪৳₸₮₩¥؋₵₲₴])\\s+(\\d)", "$1$2");
        regexpReplacements.put("(\\-)\\s+([$€£฿¢₡₫ƒ₭₤₦₨₱៛₪৳₸₮₩¥؋₵₲₴\\d])", "$1$2");
        // fix price with a space instead of the decimal point
        regexpReplacements.put("(\\b\\d+)\\s(\\d{2}[^\\.\\,\\d])", "$1\\.$2");
        // fix decimal digits with a whitespace inside
        regexpReplacements.put("(\\d(?:[,\\.])?)\\s+(\\d)", "$1$2");
        regexpReplacements.put("(\\d)\\s+((?:[,\\.])?\\d)", "$1$2");
        return regexpReplacements;
    }
}
