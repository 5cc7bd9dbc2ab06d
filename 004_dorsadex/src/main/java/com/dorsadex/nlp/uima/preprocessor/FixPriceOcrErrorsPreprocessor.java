/*
 * Closes OCR gaps inside prices, such as whitespace after a currency sign or a minus, or between
 * digits, by handing three rules to the base regex chain.
 */
package com.dorsadex.nlp.uima.preprocessor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FixPriceOcrErrorsPreprocessor extends BaseRegexPreprocessor {

    @Override
    protected Collection<String> getRegexpReplacements() {
        return Collections.emptyList();
    }

    @Override
    protected Map<String, String> getRegexpReplacement() {
        // HashMap fixes no iteration order, so the order in which these rules run is not defined.
        Map<String, String> regexpReplacements = new HashMap<>();
        // fix currency signs with a space after
        regexpReplacements.put("([$€£฿¢₡₫ƒ₭₤₦₨₱៛₪৳₸₮₩¥؋₵₲₴])\\s+(\\d)", "$1$2");
        regexpReplacements.put("(\\-)\\s+([$€£฿¢₡₫ƒ₭₤₦₨₱៛₪৳₸₮₩¥؋₵₲₴\\d])", "$1$2");
        // fix decimal digits with a whitespace within
        regexpReplacements.put("(\\d(?:[,\\.])?)\\s+(\\d)", "$1$2");
        return regexpReplacements;
    }

}
