/*
 * Holds feature name constants and the compiled regular expressions that detect stock keys,
 * VIN-like codes, time ranges, prices and percentage-only values in text.
 */
package com.dorsadex.nlp.uima.util;

import java.util.regex.Pattern;

public class FeatureExtractorPatterns {
    private FeatureExtractorPatterns() {

    }
    public static final String STOCK_KEY_FEATURE_NAME = "CllTpStckK";
    public static final String VIN_NUMBER_FEATURE_NAME = "CllTpVnNmbr";
    public static final String TIME_FEATURE_NAME = "CllTpTm";
    public static final String PRICE_FEATURE_NAME = "CllTpPrc";
    public static final String PERCENTAGE_ONLY_FEATURE_NAME = "PrcntCll";
    private static final String STOCK_KEY = "Stock\\s*#";
    private static final String VIN_NUMBER = "[0-9A-Z]{17}";
    /**
     * Matches a range such as 9:00 am - 5:00 pm or 9:00 AM to 5:00 PM.
     */
    private static final String TIME = "\\d+:\\d+\\s*(am|AM|pm|PM)\\s*(-|to)\\s*\\d+:\\d+\\s*(am|AM|pm|PM)";
    private static final String PRICE_PATTERN1 = "(?:[$€£₤￥¥円]|USD|EUR|GBP|CAD|CRC|JPY)\\s*[\\d,]+(?:[.]\\d+)?$";
    private static final String PRICE_PATTERN2 = "[\\d,]+(?:[.]\\d+)?\\s*(?:USD|EUR|GBP|CAD|CRC)$";
    private static final String PERCENTAGE_ONLY_REGEX = "^([1-9]?[0-9]|100)([.,][0-9]*)?\\s*(%)?$";
    public static final Pattern STOCK_KEY_PATTERN = Pattern.compile(STOCK_KEY);
    public static final Pattern VIN_NUMBER_PATTERN = Pattern.compile(VIN_NUMBER);
    public static final Pattern TIME_PATTERN = Pattern.compile(TIME);
    /**
     * A price is either a currency marker before the amount or a currency code after it, and both
     * alternatives must end the input; for example, $1,250.00 and 300 EUR both match.
     */
    public static final Pattern PRICE_PATTERN = Pattern.compile("(" + PRICE_PATTERN1 + ")|(" + PRICE_PATTERN2 + ")");
    public static final Pattern PERCENTAGE_ONLY_PATTERN = Pattern.compile(PERCENTAGE_ONLY_REGEX);
}
