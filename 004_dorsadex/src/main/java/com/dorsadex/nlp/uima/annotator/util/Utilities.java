/*
 * Provides regex- and character-based helpers for text features. They count or extract dates,
 * numbers, image tags and words, reduce strings to character-class shape patterns, and parse
 * numbers and prices. The patterns are compiled once as static constants and shared by all calls.
 * The counting methods go through countMatches, and the shape methods classify characters with
 * getCharType. isTextNumber returns false for null or empty input.
 */
package com.dorsadex.nlp.uima.annotator.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utilities {

    private Utilities() {
    }

    /**
     * Matches a currency symbol or code followed by a number. The leading .* lets any text come
     * first, and isPrice uses matches(), so the number must end the string.
     */
    private static final Pattern PRICE_PATTERN1 = Pattern.compile(".*(?:[$€£₤￥¥円]|USD|EUR|GBP|CAD|CRC|JPY)\\s*\\d+(?:[.,]\\d+)?");
    /**
     * Matches a number followed by a currency code at the end of the string; no symbol form is
     * accepted here.
     */
    private static final Pattern PRICE_PATTERN2 = Pattern.compile(".*\\d+(?:[.,]\\d+)?\\s*(?:USD|EUR|GBP|CAD|CRC)");
    /**
     * Uses re2j rather than java.util.regex. An optional currency marker, possibly in parentheses,
     * may come before an optional minus sign and also after the number. Thousands must be either
     * all comma-grouped or ungrouped, so "(USD) -1,234.50" and "1234 €" both match.
     */
    private static final com.google.re2j.Pattern NUMBER_PATTERN = com.google.re2j.Pattern.compile("^(?:(?:\\(\\s*)?(?:USD|EUR|GBP|JPY|€|£|₤|￥|¥|円|\\$)(?:\\s*\\))?\\s*)?(?:-\\s*)?[0-9]{1,3}(?:(?:[,]?[0-9]{3})*|[0-9]*)(?:[.][0-9]+)?(?:\\s*(?:\\(\\s*)?(?:USD|EUR|GBP|JPY|€|£|₤|￥|¥|円|\\$)(?:\\s*\\))?)?$");

    /**
     * Requires a final '.' followed by digits, and earlier groups after ',' or '.' may have one to
     * three digits. The trailing (?:\D|$) consumes one following non-digit if there is one.
     */
    private static final String FLOAT_NUMBER_REGEX = "(?:\\s*[€£₤$¥￥円]\\s*)?[0-9]{1,3}(?:[,.][0-9]{1,3})*\\.[0-9]+(?:\\D|$)";

    private static final Pattern FLOAT_NUMBER_PATTERN = Pattern.compile(FLOAT_NUMBER_REGEX, Pattern.CASE_INSENSITIVE);
    // matches only if the input consists of only a single float!
    private static final Pattern FLOAT_NUMBER_PATTERN_WHOLE_STRING = Pattern
            .compile("^(?:\\s*[€£₤$¥￥円]\\s*)?[0-9]{1,3}(?:[,.][0-9]{1,3})*\\.[0-9]+(?:\\D|$)$", Pattern.CASE_INSENSITIVE);

    /**
     * Groups after the first must be exactly three digits, separated by ',' or '.'. A digit may
     * never follow the match.
     */
    private static final String INT_NUMBER_REGEX = "(?:\\s*[€£₤$￥¥円]\\s*)?[0-9]{1,3}(?:[,.][0-9]{3})*(?:\\D|$)";
    private static final Pattern INT_NUMBER_PATTERN = Pattern.compile(INT_NUMBER_REGEX, Pattern.CASE_INSENSITIVE);
    // matches only if the input consists of only an int!
    private static final Pattern INT_NUMBER_PATTERN_WHOLE_STRING = Pattern
            .compile("^(?:\\s*[€£₤$￥¥円]\\s*)?[0-9]{1,3}(?:[,.][0-9]{3})*(?:\\D|$)$", Pattern.CASE_INSENSITIVE);

    /**
     * The lookbehind blocks a match that starts right after a digit, comma or period, and the
     * lookahead blocks one that stops before a digit. For example, "a 12,345.6 b" yields the
     * single match "12,345.6".
     */
    private static final String NUMBER_REGEX = "(?<=[^\\d,.]|^)(?:\\s*[€£₤$]\\s*)?[0-9]{1,3}(?:[,.]?[0-9]{1,3})*(?:\\.[0-9]+)?(?=\\D|$)";
    // matches also partial string
    // pattern for groups of numbers, possibly with thousand separators (,) and decimal separators (.):
    private static final Pattern NUMBER_PATTERN_PARTIAL_STRING = Pattern.compile(NUMBER_REGEX, Pattern.CASE_INSENSITIVE);
    // pattern for matches on the whole string
    private static final Pattern NUMBER_PATTERN_WHOLE_STRING = Pattern.compile("^" + NUMBER_REGEX + "$", Pattern.CASE_INSENSITIVE);

    /**
     * Used by convertToNum to strip currency codes and symbols, commas, parentheses and
     * whitespace. The minus sign and '.' are kept.
     */
    private static final Pattern CURRENCY_PATTERN = Pattern.compile("(?:USD|EUR|GBP|JPY|円|￥|¥|€|£|₤|\\$|,|\\(|\\)|\\s)");

    /**
     * Has two alternatives. The first is a numeric day/month/year form with '/', '.' or '-'
     * separators and a 2- to 4-digit year. The second is a 01-31 day, a three-letter month
     * abbreviation and a 2- or 4-digit year.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("(?:(?:\\d{1,2})[/.-]"
            + "(?:\\d{1,2})[/.-](?:\\d{2,4}))|(?:(?:3[0-1]|2[0-9]|1[0-9]|0[1-9])[\\s{1}|/|-]"
            + "(?:Jan|JAN|Feb|FEB|Mar|MAR|Apr|APR|May|MAY|Jun|JUN"
            + "|Jul|JUL|Aug|AUG|Sep|SEP|Oct|OCT|Nov|NOV|Dec|DEC)"
            + "[\\s{1}|/|-]\\d{2}(?:\\d{2})?(?:\\D|$))", Pattern.CASE_INSENSITIVE);

    /**
     * Regex for finding self-closing image tags (&lt;img .../&gt;) in a literal.
     * Note this is NOT an HTML parser.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("<img[^>]+/>", Pattern.CASE_INSENSITIVE);

    /**
     * Without UNICODE_CHARACTER_CLASS, \w covers only ASCII letters, digits and underscore, so
     * "don't" counts as two words and "café" as "caf".
     */
    private static final Pattern WORD_PATTERN = Pattern.compile("([\\w]+)", Pattern.CASE_INSENSITIVE);

    private static final Pattern PUNCT_PREFIX_PATTERN = Pattern.compile("^\\s*\\p{Punct}\\s*");

    private static final Pattern PUNCT_SUFFIX_PATTERN = Pattern.compile("\\s*\\p{Punct}\\s*$");

    private static final Pattern COMMAS_PATTERN = Pattern.compile(",");

    /**
     * \p{Sc} covers every Unicode currency symbol, a wider set than the explicit symbol lists
     * above.
     */
    private static final Pattern CURRENCY_SYMBOLS_PATTERN = Pattern.compile("\\p{Sc}");

    private static final Pattern SPACE_PATTERN = Pattern.compile("[\\s]+");

    private static final Pattern NON_DIGIT_PATTERN = Pattern.compile("\\D");

    public static int getDateCountInString(String str) {

        return countMatches(DATE_PATTERN, str);
    }

    public static int getDigitGroupNumberCountInString(String str, boolean wholeStringOnly) {
        // The whole-string pattern yields 0 or 1; the partial pattern counts each separate number
        // in the trimmed text.
        final Pattern pattern = wholeStringOnly ? NUMBER_PATTERN_WHOLE_STRING : NUMBER_PATTERN_PARTIAL_STRING;
        return countMatches(pattern, str.trim());
    }

    public static boolean isDigitGroupNumberMatchPartially(String str) {
        return NUMBER_PATTERN_PARTIAL_STRING.matcher(str.trim()).find();
    }

    public static List<String> getDigitGroupNumberMatchesInString(String str, boolean wholeStringOnly) {
        final Pattern pattern = wholeStringOnly ? NUMBER_PATTERN_WHOLE_STRING : NUMBER_PATTERN_PARTIAL_STRING;
        return findMatches(pattern, str.trim());
    }

    public static Double convertDigitGroupNumberToDouble(String numberStr) {
        // Treats the last '.' as the decimal point and drops every other non-digit, so "$1,234.50"
        // parses as 1234.5. With no '.' after index 0, all non-digits go, so "3,5" reads as 35,
        // and a minus sign is dropped too.
        final int decimalPointIndex = numberStr.lastIndexOf('.');
        String cleanedValue;
        if (decimalPointIndex > 0) {
            final String integralPart = NON_DIGIT_PATTERN.matcher(numberStr.substring(0, decimalPointIndex)).replaceAll("");
            final String fractionalPart =
                    NON_DIGIT_PATTERN.matcher(numberStr.substring(decimalPointIndex + 1)).replaceAll("");
            cleanedValue = integralPart + '.' + fractionalPart;
        } else {
            cleanedValue = NON_DIGIT_PATTERN.matcher(numberStr).replaceAll("");
        }

        // A string with no digits leaves "", which makes parseDouble throw NumberFormatException.
        return Double.parseDouble(cleanedValue);
    }

    /**
     * A plain integer such as "1,234" gives 0, because the number must end with a '.' followed by
     * digits.
     */
    public static int getDigitGroupFloatCountInString(String str, boolean wholeStringOnly) {
        return countMatches(wholeStringOnly ? FLOAT_NUMBER_PATTERN_WHOLE_STRING : FLOAT_NUMBER_PATTERN, str.trim());
    }

    /**
     * In whole-string mode, "1.234" counts as one integer and "1.5" as none, because groups after
     * a separator need exactly three digits.
     */
    public static int getDigitGroupIntegerCountInString(String str, boolean wholeStringOnly) {
        return countMatches(wholeStringOnly ? INT_NUMBER_PATTERN_WHOLE_STRING : INT_NUMBER_PATTERN, str.trim());
    }

    /**
     * Matching ignores case, so "<IMG src=a.png/>" counts, but "<img src=a.png>" does not, because
     * it lacks "/>".
     */
    public static int getImgCountInString(String str) {

        return countMatches(IMG_PATTERN, str);
    }

    public static int getWordsCountInString(String str) {
        return countMatches(WORD_PATTERN, str);
    }

    /**
     * Case is kept, so "Word" and "word" are separate entries, and the set has no order.
     */
    public static Set<String> getUniqueWords(String str) {
        final Matcher matcher = WORD_PATTERN.matcher(str);
        final Set<String> ret = new HashSet<>();
        while (matcher.find()) {
            ret.add(matcher.group());
        }
        return ret;
    }

    /**
     * "aA22%7" -> "xX1N2_1N1"
     */
    public static String getX1xN3Pattern(String str) {
        // Run-length encodes the getCharType classes, writing the class letter and then the run
        // length. Lowercase runs get only the letter.
        final StringBuilder sb = new StringBuilder();
        str = str.trim();
        if (str.length() == 0) {
            return "";
        }
        // The first character seeds the current run, which is why the empty check above must come
        // first.
        char cur = getCharType(str.charAt(0));
        int cnt = 1;
        for (int i = 1; i < str.length(); i++) {
            final char c = getCharType(str.charAt(i));
            if (c == cur) {
                cnt++;
            } else {
                if (cur == 'x') {
                    sb.append(cur);
                } else {
                    sb.append(cur).append(cnt);
                }
                cur = c;
                cnt = 1;
            }
        }
        // The loop writes a run only when the class changes, so the last run is flushed here.
        if (cur == 'x') {
            sb.append(cur);
        } else {
            sb.append(cur).append(cnt);
        }

        return sb.toString();
    }

    /**
     * "aA223nn#7" -> "x1X1Nx2_1N"
     */
    public static String getX1x1NPattern(String str) {
        // Uses the same run-length scheme, except that digit runs get no count.
        final StringBuilder sb = new StringBuilder();
        str = str.trim();
        if (str.length() == 0) {
            return "";
        }
        char cur = getCharType(str.charAt(0));
        int cnt = 1;
        for (int i = 1; i < str.length(); i++) {
            final char c = getCharType(str.charAt(i));
            if (c == cur) {
                cnt++;
            } else {
                if (cur == 'N') {
                    sb.append(cur);
                } else {
                    sb.append(cur).append(cnt);
                }
                cur = c;
                cnt = 1;
            }
        }
        if (cur == 'N') {
            sb.append(cur);
        } else {
            sb.append(cur).append(cnt);
        }

        return sb.toString();
    }

    /**
     * "aA223nn#7" -> "x1X1N3x2_1N1"
     */
    public static String getX1x2N3Pattern(String str) {
        // Every run is written with its length, so "ab cd" gives "x2_1x2".
        final StringBuilder sb = new StringBuilder();
        str = str.trim();
        if (str.length() == 0) {
            return "";
        }
        char cur = getCharType(str.charAt(0));
        int cnt = 1;
        for (int i = 1; i < str.length(); i++) {
            final char c = getCharType(str.charAt(i));
            if (c == cur) {
                cnt++;
            } else {
                sb.append(cur).append(cnt);
                cur = c;
                cnt = 1;
            }
        }
        sb.append(cur).append(cnt);

        return sb.toString();
    }

    /**
     * "aA223nn#7" -> "x1XN3x2_1N1"
     */
    public static String getXx2N3Pattern(String str) {
        // Uses the same run-length scheme, except that uppercase runs get no count.
        final StringBuilder sb = new StringBuilder();
        str = str.trim();
        if (str.length() == 0) {
            return "";
        }
        char cur = getCharType(str.charAt(0));
        int cnt = 1;
        for (int i = 1; i < str.length(); i++) {
            final char c = getCharType(str.charAt(i));
            if (c == cur) {
                cnt++;
            } else {
                if (cur == 'X') {
                    sb.append(cur);
                } else {
                    sb.append(cur).append(cnt);
                }
                cur = c;
                cnt = 1;
            }
        }
        if (cur == 'X') {
            sb.append(cur);
        } else {
            sb.append(cur).append(cnt);
        }

        return sb.toString();
    }

    /**
     * "aA223nn#7" -> "xXNx_N"
     */
    public static String getXxNPattern(String str) {
        // Writes only changes of class, so each run collapses to one letter and lengths are lost.
        final StringBuilder sb = new StringBuilder();
        str = str.trim();
        if (str.length() == 0) {
            return "";
        }
        char cur = getCharType(str.charAt(0));
        for (int i = 1; i < str.length(); i++) {
            final char c = getCharType(str.charAt(i));
            if (c != cur) {
                sb.append(cur);
                cur = c;
            }
        }
        sb.append(cur);

        return sb.toString();
    }

    /**
     * Classifies only ASCII letters and digits. Accented letters, whitespace and all other
     * characters map to '_', so "é" and " " look alike.
     */
    public static char getCharType(char c) {
        if (isUpperCaseLetter(c)) {
            return 'X';
        } else if (isLowerCaseLetter(c)) {
            return 'x';
        } else if (isDigitChar(c)) {
            return 'N';
        } else {
            return '_';
        }
    }

    /**
     * Strips at most one punctuation mark at each end, trimming after each step, so "((x))"
     * becomes "(x)". \p{Punct} is ASCII punctuation only.
     */
    public static String removePuncPrefixSuffixAndTrim(String str) {
        str = PUNCT_PREFIX_PATTERN.matcher(str).replaceFirst("").trim();
        return PUNCT_SUFFIX_PATTERN.matcher(str).replaceFirst("").trim();
    }

    /**
     * Returns null instead of throwing when the normalized text is not a number. "$1,299.99" gives
     * 1299.99, "€ 5" gives 5.0 because parseDouble trims spaces, and "USD 5" gives null.
     */
    public static Double parsePrice(String priceStr) {
        try {
            return Double.parseDouble(normalizePriceValue(priceStr));

        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public static String normalizePriceValue(String value) {
        // Removes currency symbols and then commas. Letters such as "USD" and the '.' decimal
        // point are kept.
        return COMMAS_PATTERN.matcher(CURRENCY_SYMBOLS_PATTERN.matcher(value).replaceAll("")).replaceAll("");
    }

    private static boolean isLowerCaseLetter(char c) {
        return ((c >= 'a') && (c <= 'z'));
    }

    private static boolean isUpperCaseLetter(char c) {
        return ((c >= 'A') && (c <= 'Z'));
    }

    private static boolean isDigitChar(char c) {
        return ((c >= '0') && (c <= '9'));
    }

    /**
     * find() resumes after each match, so counted matches never overlap.
     */
    private static int countMatches(Pattern pattern, String str) {
        final Matcher matcher = pattern.matcher(str);
        int n = 0;
        while (matcher.find()) {
            n++;
        }
        return n;
    }

    private static List<String> findMatches(Pattern pattern, String str) {
        final Matcher matcher = pattern.matcher(str);
        final List<String> ret = new ArrayList<>();
        while (matcher.find()) {
            if (!matcher.group(0).isEmpty()) {
                ret.add(matcher.group(0));
            }
        }
        return ret;
    }

    /**
     * The whole string must match with no trimming, so leading or trailing whitespace makes the
     * result false.
     */
    public static boolean isNumber(String str) {
        return NUMBER_PATTERN.matcher(str).matches();
    }

    /**
     * "(USD) -1,234.50" becomes "-1234.50" and parses to -1234.5. Text with no digits or with
     * leftover letters throws NumberFormatException.
     */
    public static double convertToNum(String str) {
        return Double.parseDouble(CURRENCY_PATTERN.matcher(str)
                .replaceAll("").replace(",", ""));
    }

    /**
     * Splits on whitespace runs and requires every piece to pass isNumber, so "12 1,000" is true.
     * "$ 12" is false, because "$" alone fails, and leading whitespace yields an empty first piece
     * that also fails.
     */
    public static boolean isTextNumber(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        boolean retval = true;
        for (String s : SPACE_PATTERN.split(str)) {
            if (!isNumber(s)) {
                retval = false;
                break;
            }
        }
        return retval;
    }

    public static boolean isPrice(String str) {
        // Commas are removed first, so "1,299" reaches the patterns as "1299". "Total: $ 12.50" is
        // a price, while "12.50" alone and "$12.50 each" are not.
        final String cleaned = str.replace(",", "");
        return PRICE_PATTERN1.matcher(cleaned).matches() || PRICE_PATTERN2.matcher(cleaned).matches();
    }
}
