/*
 * Finds field values in a jsoup HTML document with regexes and marks each value in place, wrapping
 * it in an element named after the field that carries the formatted value in a data-value
 * attribute. The Document-level extractAndHighlight overloads turn the regex into a RegexPattern
 * and skip a field already in extractedFields. They then try the elements from extractElements in
 * order, passing each element's text to the Element-level method. That method stops at the first
 * accepted match, rewrites the html of the element holding it, and records the value.
 * getPreparedHtml and getDataValueTag build the html being rewritten, and nextInLevelSibling moves
 * from an element to the same depth in the next block that carries an attribute.
 */
package com.dorsadex.nlp.uima.util;

import com.dorsadex.nlp.uima.util.regex.JavaPattern;
import com.dorsadex.nlp.uima.util.regex.RegexMatcher;
import com.dorsadex.nlp.uima.util.regex.RegexPattern;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Utils {
    /**
     * For this field name, the "Form:" label is removed from the matched text before formatting.
     */
    public static final String INSTRUMENT_FORM = "instrument_form";
    /**
     * For this field name, highlighting searches from the first element anywhere in the document
     * whose own text contains the value.
     */
    public static final String VALOREN = "nkn";
    /**
     * For this field name, the "Closing Price:" label is removed from the matched text.
     */
    public static final String FIXING_FUNCTION_CODE = "fixing_function_code";

    private Utils() {
    }

    /**
     * Reads the whole file as UTF-8, and I/O errors propagate to the caller.
     */
    public static String getContent(String fileName) throws Exception {
        return new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
    }

    /**
     * Uses jsoup's HTML parser with pretty-printing off, so html() returns the markup without
     * added indentation for the rewriting done later.
     */
    public static Document parse(String content) {
        Document document = Jsoup.parse(content);
        Document.OutputSettings outSettings = document.outputSettings();
        outSettings.prettyPrint(false);
        return document;
    }

    /**
     * Delegates with checkFieldExistence set to true and no filter.
     */
    public static void extractAndHighlight(Document document, String regexp, int group,
                                           String name, String tagName,
                                           Map<String, String> extractedFields,
                                           Function<Pair<RegexMatcher, String>, String> formatter) {
        extractAndHighlight(document, regexp, group, name, tagName, extractedFields, formatter, true, null);
    }

    /**
     * Delegates with checkFieldExistence set to true and the given filter.
     */
    public static void extractAndHighlight(Document document, String regexp, int group,
                                           String name, String tagName,
                                           Map<String, String> extractedFields,
                                           Function<Pair<RegexMatcher, String>, String> formatter,
                                           Function<Triple<String, Integer, Integer>, Boolean> filter) {
        extractAndHighlight(document, regexp, group, name, tagName, extractedFields, formatter, true, filter);
    }

    /**
     * Selects divs that have at least two div ancestors inside #page-container. The selector uses
     * descendant combinators, so any depth qualifies.
     */
    public static Elements extractElements2(Document document) {
        return document.select("#page-container div div div");
    }

    /**
     * The four-deep matches come first, so more deeply nested divs are tried first. Every
     * four-deep div also matches the three-deep selector, so it appears in both parts of the list.
     */
    public static Elements extractElements(Document document) {
        Elements elements = document.select("#page-container div div div div");
        elements.addAll(document.select("#page-container div div div"));
        return elements;
    }

    /**
     * Obtains the RegexPattern from RegexpUtils.finder, then runs the document-level search.
     */
    public static void extractAndHighlight(Document document, String regexp, int group,
                                           String name, String tagName,
                                           Map<String, String> extractedFields,
                                           Function<Pair<RegexMatcher, String>, String> formatter,
                                           boolean checkFieldExistence, Function<Triple<String, Integer, Integer>, Boolean> filter) {
        RegexPattern pattern = RegexpUtils.finder(regexp);
        extractAndHighlight(document, pattern, group, name, tagName, extractedFields,
                formatter, checkFieldExistence, filter);
    }

    /**
     * Wraps the java.util.regex Pattern in JavaPattern so the same matching code serves both
     * pattern types.
     */
    public static String extractAndHighlight(Element element, String elementText, Pattern pattern,
                                             int group, String name, String tagName,
                                             Map<String, String> extractedFields,
                                             Function<Pair<RegexMatcher, String>, String> formatter,
                                             boolean checkFieldExistence, Function<Triple<String, Integer, Integer>, Boolean> filter) {
        return extractAndHighlight(element, elementText, new JavaPattern(pattern), group, name, tagName,
                extractedFields, formatter, checkFieldExistence, filter);
    }

    /**
     * Tries matches from left to right and stops at the first one that passes the filter and gets
     * a non-null formatter result. It highlights that match when name is set and the trimmed
     * string is non-empty. It returns the value, or null when nothing is accepted.
     */
    public static String extractAndHighlight(Element element, String elementText, RegexPattern pattern,
                                             int group, String name, String tagName,
                                             Map<String, String> extractedFields,
                                             Function<Pair<RegexMatcher, String>, String> formatter,
                                             boolean checkFieldExistence, Function<Triple<String, Integer, Integer>, Boolean> filter) {
        String extractedValue = null;
        Element currentElement = element;
        RegexMatcher matcher = pattern.matcher(elementText);

        int begin = 0;

        // Allowing begin to equal the length lets an empty match at the very end still be found.
        while (begin <= elementText.length() && matcher.find(begin)) {
            String str = matcher.group(group);
            int groupEnd = matcher.end(group);
            // Moves past the group end, or past the match start when the group does not end after
            // it. For example, a match at 5 with an empty group at 5 continues from 6, so an empty
            // group cannot repeat forever.
            begin = groupEnd > matcher.start(0) ? groupEnd : matcher.start(0) + 1;
            str = str == null ? "" : str;
            str = str.trim();
            Triple<String, Integer, Integer> entryTriple = Triple.of(elementText, matcher.start(group), matcher.end(group));

            // A rejected match moves on to the next one. begin was already advanced above, so this
            // continue cannot loop forever.
            if (filter != null && !filter.apply(entryTriple)) {
                continue;
            }

            if (name != null && name.equals(INSTRUMENT_FORM)) {
                str = str.replace("Form:", "").trim();
            }

            if (name != null && name.equals(FIXING_FUNCTION_CODE)) {
                str = str.replace("Closing Price:", "").trim();
            }

            String value = str;
            if (formatter != null) {
                // The formatter sees the live matcher and the trimmed string, and returning null
                // rejects this match.
                value = formatter.apply(Pair.of(matcher, str));
                if (value == null) {
                    continue;
                }
            }

            if (name != null && name.equals(VALOREN)) {
                // The highlight scope moves to the first element in the whole document whose own
                // text contains the value. It stays the given element when there is none.
                Elements elements = currentElement.ownerDocument().select(":containsOwn(" + str + ")");
                if (!elements.isEmpty()) {
                    currentElement = elements.get(0);
                }
            }

            if (name != null && !str.isEmpty()) {
                String quoteStr = str;
                // Escapes regex metacharacters so the value matches literally, the same way
                // escapeRegex does.
                quoteStr = quoteStr.replaceAll("[\\[\\]{}()+*?\\\\.^$|]", "\\\\$0");

                // Each run of spaces becomes \s* plus an optional single element with flat
                // content. For example, "Form A" also matches "FormA" and "Form <i>x</i> A".
                quoteStr = quoteStr.replaceAll(" +", "\\\\s*(?:<[^<>]+>[^<>]*</[^<>]+>)?\\\\s*");

                // :matches tests the whole text of each element, so ancestors match as well.
                // last() takes the final element in document order, which is the innermost one
                // when the matches are nested.
                Elements valueElements = currentElement.select(":matches(" + quoteStr + ")");
                if (!valueElements.isEmpty()) {
                    Element valueElement = valueElements.last();
                    String html = getPreparedHtml(valueElement);
                    // Replaces the first occurrence that does not directly follow data-value=", so
                    // a value already inside an earlier wrapper's attribute is skipped.
                    html = html.replaceFirst("(?<!data-value=\")" + quoteStr, getDataValueTag(name, str, value, tagName));
                    valueElement.html(html);
                }
            }
            // The value is recorded even when nothing was highlighted, and only the first accepted
            // match is used.
            extractedValue = value;
            break;
        }
        // The value goes into the map only when the map and name are both non-null.
        if (extractedValue != null && extractedFields != null && name != null) {
            extractedFields.put(name, extractedValue);
        }
        return extractedValue;
    }

    /**
     * quotedStr is used as a regex for both the search and the replacement, and it is also
     * inserted as-is as the wrapper's text and data-value. Only the first element whose own text
     * matches is changed.
     */
    public static void highlight(Document document, String name, String quotedStr, String tagName) {
        Elements matchingElements = document.select(":matchesOwn(" + quotedStr + ")");
        if (!matchingElements.isEmpty()) {
            Element div = matchingElements.first();
            String divHtml = Utils.getPreparedHtml(div);
            divHtml = divHtml.replaceFirst(quotedStr, Utils.getDataValueTag(
                    name, quotedStr, quotedStr, tagName));
            div.html(divHtml);
        }
    }

    /**
     * With checkFieldExistence set, a field already in extractedFields is left alone. Otherwise
     * elements are tried in extractElements order until one returns a value. Matching runs on
     * element.text(), while highlighting works on the element html.
     */
    public static void extractAndHighlight(Document document, RegexPattern pattern, int group,
                                           String name, String tagName,
                                           Map<String, String> extractedFields,
                                           Function<Pair<RegexMatcher, String>, String> formatter,
                                           boolean checkFieldExistence, Function<Triple<String, Integer, Integer>, Boolean> filter) {
        if (checkFieldExistence && extractedFields.containsKey(name)) {
            return;
        }

        Elements elements = extractElements(document);
        for (Element element : elements) {
            String text = element.text();
            String value = extractAndHighlight(element, text, pattern, group, name, tagName, extractedFields,
                    formatter, checkFieldExistence, filter);
            if (value != null) {
                break;
            }
        }
    }

    /**
     * Puts a backslash before each metacharacter: "1.5(a)" becomes "1\.5\(a\)".
     */
    private static String escapeRegex(String str) {
        return str.replaceAll("[\\[\\]{}()+*?\\\\.^$|]", "\\\\$0");
    }

    /**
     * Follows the same steps as the Element-level extractAndHighlight, but writes no map, and it
     * resumes each search at the end of the matched group.
     */
    private static String extractFirstMatch(String elementText, RegexPattern pattern,
                                            int group, String name, String tagName,
                                            Element element,
                                            Function<Pair<RegexMatcher, String>, String> formatter,
                                            Function<Triple<String, Integer, Integer>, Boolean> filter) {
        String extractedValue = null;
        Element currentElement = element;
        RegexMatcher matcher = pattern.matcher(elementText);
        int begin = 0;
        while (matcher.find(begin)) {
            String str = matcher.group(group);
            begin = matcher.end(group);
            str = str == null ? "" : str;
            str = str.trim();
            Triple<String, Integer, Integer> entryTriple = Triple.of(elementText, matcher.start(group), matcher.end(group));

            if (filter != null && !filter.apply(entryTriple)) {
                continue;
            }

            if (name != null && name.equals(INSTRUMENT_FORM)) {
                str = str.replace("Form:", "").trim();
            }

            if (name != null && name.equals(FIXING_FUNCTION_CODE)) {
                str = str.replace("Closing Price:", "").trim();
            }

            String value = str;
            if (formatter != null) {
                value = formatter.apply(Pair.of(matcher, str));
                if (value == null) {
                    continue;
                }
            }

            if (name != null && name.equals(VALOREN)) {
                Elements elements = currentElement.ownerDocument().select(":containsOwn(" + str + ")");
                if (!elements.isEmpty()) {
                    currentElement = elements.get(0);
                }
            }

            if (name != null && !str.isEmpty()) {
                String quoteStr = str;
                quoteStr = escapeRegex(quoteStr);

                quoteStr = quoteStr.replaceAll(" +", "\\\\s*(?:<[^<>]+>[^<>]*</[^<>]+>)?\\\\s*");

                Elements valueElements = currentElement.select(":matches(" + quoteStr + ")");
                if (!valueElements.isEmpty()) {
                    Element valueElement = valueElements.last();
                    String html = getPreparedHtml(valueElement);
                    html = html.replaceFirst("(?<!data-value=\")" + quoteStr, getDataValueTag(name, str, value, tagName));
                    valueElement.html(html);
                }
            }
            extractedValue = value;
            break;
        }
        return extractedValue;
    }

    public static String getPreparedHtml(Element element) {
        String html = element.html();
        // Collapses &nbsp; and the whitespace around it into one space, and removes span and div
        // tags and newlines, so the value text can be found in the html.
        html = html.replaceAll("\\s*&nbsp;\\s*", " ")
                .replaceAll("</?span .*?>", "")
                .replaceAll("</?div .*?>", "")
                .replaceAll("</?span>", "")
                .replaceAll("</?div>", "")
                .replaceAll("\\n", "");
        // Callers write the result back with html(), so the span and div tags inside the rewritten
        // element are dropped from the document.
        return html;
    }

    /**
     * For example, name "nkn", str and value "123" and a null tagName give <nkn
     * data-value="123">123 </nkn>, with a space after the text. quoteReplacement makes any '$' or
     * '\' come out literally when this is used as a replaceFirst replacement.
     */
    public static String getDataValueTag(String name, String str, String value, String tagName) {
        return Matcher.quoteReplacement("<" + name + " data-value=\"" + value + "\"" + (tagName == null ? "" : " " + tagName + " ")
                + ">" + str + " </" + name + ">");
    }

    /**
     * Counts the steps up to the nearest ancestor that has attrName. It then takes that ancestor's
     * next sibling element and descends through first children the same number of times, landing
     * at the element's depth. For example, if the element's grandparent has the attribute, the
     * result is the sibling's first grandchild. The result is null for null or empty input, for no
     * such ancestor or no next sibling, or when a level has no children, because get(0) then
     * throws and the exception is caught.
     */
    public static Element nextInLevelSibling(Element element, String attrName) {
        if (element == null || StringUtils.isEmpty(attrName)) {
            return null;
        }
        Elements ancestors = element.parents();
        int level = 0;
        for (Element ancestor : ancestors) {
            level++;
            if (ancestor.hasAttr(attrName)) {
                Element sibling = ancestor.nextElementSibling();
                if (sibling == null) {
                    return null;
                }
                try {
                    for (int i = 0; i < level; i++) {
                        sibling = sibling.children().get(0);
                    }
                } catch (Exception ex) {
                    return null;
                }
                return sibling;
            }
        }
        return null;
    }

    /**
     * Uses "data-page-no" as the attribute that marks the block whose next sibling is followed.
     */
    public static Element nextInLevelSibling(Element element) {
        return nextInLevelSibling(element, "data-page-no");
    }
}
