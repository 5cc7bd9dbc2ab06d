/*
 * Removes, detects and locates markup in text, using regexes built from '|'-separated tag-name
 * lists and jsoup's XML parser. The tag lists fill the %s of the cleanup patterns through
 * replaceFormatted, so one regex handles every listed tag name at once. removeAllTags chains those
 * replacements in a fixed order and then calls normalizeLines. collectDocumentTags turns each
 * parsed element into a Tag whose offsets refer to the tag-stripped, line-normalized text. The
 * remaining methods check for tags outside the HTML list, test a character range for blanks, and
 * turn text into an underscore-joined key.
 */
package com.dorsadex.nlp.uima.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.parser.Parser;

public class TextUtils {

    /**
     * Used by removeAllTags, which drops opening tags and turns closing tags into newlines. The
     * cleanup patterns carry (?i), so the upper-case HEADER entry still matches header.
     */
    public static final String BLOCK_ELEMENTS = "address|article|aside|audio|blockquote|canvas|dd|div" +
            "|dl|fieldset|figcaption|figure|footer|form|h1|h2|h3|h4|h5|h6|HEADER|hgroup|li|noscript|ol|output|p" +
            "|pre|section|table|tfoot|tr|ul|video";

    /**
     * Removed first by removeAllTags, in both opening and closing form, with nothing left in their
     * place.
     */
    public static final String INLINE_ELEMENTS = "a|abbr|acronym|applet|area|b|base|basefont|bdi|bdo|bgsound|" +
            "big|blink|body|button|caption|center|cite|code|col|colgroup|content|data|datalist|decorator|del|details" +
            "|dfn|dialog|dir|dt|element|em|embed|font|frame|frameset|head|hr|html|i|iframe|img|input|ins|isindex|" +
            "kbd|keygen|label|legend|link|listing|main|map|mark|marquee|menu|menuitem|meta|meter|nav|nobr|noframes|" +
            "object|optgroup|option|param|picture|plaintext|progress|q|rp|rt|ruby|s|samp|script|select|shadow|small" +
            "|source|spacer|span|strike|strong|style|sub|summary|sup|tbody|template|textarea|thead|time|title|track|" +
            "tt|u|var|wbr|xmp";

    /**
     * Table cells: removeAllTags drops the opening tags and turns the closing ones into a space,
     * so the texts of neighbouring cells stay apart.
     */
    public static final String BOX_ELEMENTS = "td|th";

    public static final String TRANSITION_ELEMENTS = "br|tr|p";

    /**
     * Known HTML tag names, separated by '|'
     */
    private static final String HTML_TAGS = "a|abbr|acronym|address|applet|area|article|aside|audio|b|base|basefont" +
            "|bdi|bdo|bgsound|big|blink|blockquote|body|br|button|canvas|caption|center|cite|code|col|colgroup" +
            "|content|data|datalist|dd|decorator|del|details|dfn|dialog|dir|div|dl|dt|element|em|embed|fieldset" +
            "|figcaption|figure|font|footer|form|frame|frameset|h1|h2|h3|h4|h5|h6|head|header|hgroup|hr|html|i|iframe" +
            "|img|input|ins|isindex|kbd|keygen|label|legend|li|link|listing|main|map|mark|marquee|menu|menuitem|meta" +
            "|meter|nav|nobr|noframes|noscript|object|ol|optgroup|option|output|p|param|picture|plaintext|pre" +
            "|progress|q|rp|rt|ruby|s|samp|script|section|select|shadow|small|source|spacer|span|strike|strong" +
            "|style|sub|summary|sup|table|tbody|td|template|textarea|tfoot|th|thead|time|title|tr|track|tt|u|ul" +
            "|var|video|wbr|xmp";

    public static final String OCR_TAGS = "sec-document|sec-header|document|type|sequence" +
            "|description|text|filename";

    /**
     * Membership tests on this list are exact and case-sensitive, so a parsed name must match an
     * entry letter for letter to count as HTML.
     */
    private static final List<String> HTML_TAGS_LIST = Arrays.asList(StringUtils.split(HTML_TAGS, "|"));

    /**
     * The %s takes a tag list. The \b after the group stops a name from matching a longer tag: "b"
     * does not match "<br>", because \b fails between b and r.
     */
    private static final String CLEANUP_ELEMENT_PLACEHOLDER = "(?i)</?(%s)\\b[^>]*>";

    /**
     * The same as the pattern above, but it matches opening tags only.
     */
    private static final String CLEANUP_OPEN_NODE_PLACEHOLDER = "(?i)<(%s)\\b[^>]*>";

    /**
     * The same, but it matches closing tags only.
     */
    private static final String CLEANUP_CLOSE_NODE_PLACEHOLDER = "(?i)</(%s)\\b[^>]*>";

    public static final String XML_TAG_PATTERN = "<(/?[^<>]+)>";

    /**
     * [\s\S]+? spans newlines and is lazy, so the match stops at the first closing tag.
     */
    public static final String STYLE_TAG_PATTERN = "<style([\\s\\S]+?)</style>";

    public static final String SCRIPT_TAG_PATTERN = "<script([\\s\\S]+?)</script>";

    private TextUtils() {
    }

    /**
     * Returns true only when removing bare non-HTML tags shortens the text. For example,
     * "<nkn>123</nkn>" drops from 14 to 3 characters and gives true, while "<p>x</p>" gives false
     * because p is in the HTML list. Null text gives false.
     */
    public static boolean isTextContainsTags(String text) {
        if (text != null) {
            int lenWithTags = text.length();
            String textWithoutTags = text;
            Set<String> tags = Jsoup.parse(text, "UTF-8", Parser.xmlParser())
                    .getAllElements()
                    .stream()
                    .filter(it -> {
                        String name = it.nodeName();
                        if (HTML_TAGS_LIST.contains(name)) {
                            return false;
                        }
                        return true;
                    })
                    .map(Element::nodeName)
                    .collect(Collectors.toSet());
            for (String tagName : tags) {
                // The pattern needs '>' right after the name, so <nkn> and </nkn> are removed but
                // <nkn id="1"> is not.
                textWithoutTags = textWithoutTags.replaceAll("</?" + tagName + ">", "");
            }
            int lenWithoutTags = textWithoutTags.length();
            if (lenWithTags != lenWithoutTags) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every known HTML tag from each string and leaves other tags: "<b><nkn>1</nkn></b>"
     * becomes "<nkn>1</nkn>". The result is a new list.
     */
    public static List<String> cleanupHtmlTags(List<String> tagList) {
        String regex = String.format(CLEANUP_ELEMENT_PLACEHOLDER, HTML_TAGS);
        return tagList.stream().map(el -> el.replaceAll(regex, "")).collect(Collectors.toList());
    }

    /**
     * Remove all tags except instrument form, nkn and etc
     */
    @Deprecated
    public static String removeAllTags(String text) {
        //first cleanup all inline elements
        text = replaceFormatted(text, CLEANUP_ELEMENT_PLACEHOLDER, INLINE_ELEMENTS, "");
        //Remove all tags that not box tags.
        text = replaceFormatted(text, CLEANUP_OPEN_NODE_PLACEHOLDER, BLOCK_ELEMENTS, "");
        // Opening block tags are already gone at this point, so each closing tag leaves exactly
        // one line break.
        text = replaceFormatted(text, CLEANUP_CLOSE_NODE_PLACEHOLDER, BLOCK_ELEMENTS, "\n");
        //Replace box tags, closing ones with a space
        text = replaceFormatted(text, CLEANUP_OPEN_NODE_PLACEHOLDER, BOX_ELEMENTS, "");
        // Box tags are handled after the block step, so a closing td inside a block still ends up
        // separated by a space.
        text = replaceFormatted(text, CLEANUP_CLOSE_NODE_PLACEHOLDER, BOX_ELEMENTS, " ");
        // This runs after the block step, which has already handled p and tr, so here it mainly
        // turns br into a newline.
        text = replaceFormatted(text, CLEANUP_ELEMENT_PLACEHOLDER, TRANSITION_ELEMENTS, "\n");
        // Collapses the newline runs produced above: "a\n\n\nb" becomes "a\nb".
        return normalizeLines(text);
    }

    /**
     * Offsets are computed against the same normalized string that is parsed. The nth element of a
     * given name is paired with the nth "<name" match after the previous one. Start is the length
     * of the tag-stripped text before that match, and end is start plus the tag's text length. For
     * example, "ab<x>cd</x>" gives a match at 2, start 2, text "cd" and end 4.
     */
    @Deprecated
    public static List<Tag> collectDocumentTags(String html) {
        String normalized = normalizeLines(html);
        Document document = Jsoup.parse(normalized, "UTF-8", Parser.xmlParser());
        Document.OutputSettings outputSettings = document.outputSettings();
        outputSettings.prettyPrint(false);
        // Turning off pretty-printing keeps html(), which supplies each Tag's text, from adding
        // whitespace that would change its length.
        outputSettings.escapeMode(Entities.EscapeMode.extended);

        // The document itself is among getAllElements, with the tag name "#root", so it is left
        // out.
        List<Tag> tags = document.getAllElements().stream().filter(it -> !"#root".equals(it.tagName()))
                .map(element -> {
                    String name = element.tagName();
                    return new Tag(name, htmlTextOf(element), attributesOf(element));
                })
                .collect(Collectors.toList());

        Map<String, Integer> tagNameIndexesMap = new HashMap<>();
        for (Tag tag : tags) {
            Integer offset = tagNameIndexesMap.get(tag.getName());
            // The first search for a name starts at 0, and later ones start one character past the
            // previous match of that name.
            offset = offset == null ? 0 : offset + 1;
            Pattern pattern = Pattern.compile("<" + tag.getName() + "\\b[^>]*", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(normalized);
            int beginIndex = -1;
            if (matcher.find(offset)) {
                beginIndex = matcher.start();
            }
            String tagStrippedPrevTxt = "";
            // A match at 0, or no match (-1), leaves no preceding text, so the start stays 0.
            if (beginIndex > 0) {
                String prevTxt = normalized.substring(0, beginIndex);
                tagStrippedPrevTxt = stripTags(prevTxt);
            }
            int begin = tagStrippedPrevTxt.length();
            int end = begin + tag.getText().length();
            tag.setStartIndex(begin);
            tag.setEndIndex(end);
            // Stores the match position, which the next tag of the same name uses as its search
            // offset. With -1 stored, the next search starts at 0.
            tagNameIndexesMap.put(tag.getName(), beginIndex);
        }

        return tags;
    }

    private static Map<String, String> attributesOf(Element element) {
        Map<String, String> attributes = new HashMap<>();
        for (Attribute attr : element.attributes()) {
            attributes.put(attr.getKey(), attr.getValue());
        }
        return attributes;
    }

    /**
     * Removes everything from each '<' to the next '>': "a<b>c" becomes "ac". A '<' with no later
     * '>' is kept.
     */
    private static String stripTags(String html) {
        return html.replaceAll("<[^>]*>", "");
    }

    /**
     * Removes a single space before each newline, collapses two or more newlines into one, then
     * trims. For example, "a \n\n\nb " becomes "a\nb". Two spaces before a newline leave one.
     */
    private static String normalizeLines(String str) {
        return str.replaceAll(" \\n", "\n").replaceAll("\\n[\\n]+", "\n").trim();
    }

    /**
     * Uses only the inner html (the children), so the element's own tags are never part of the
     * text.
     */
    private static String htmlTextOf(Element element) {
        return stripTags(element.html());
    }

    /**
     * Same tag collection as isTextContainsTags, but it returns the stripped text. Only bare
     * <name> and </name> forms are removed.
     */
    private static String removeNonHtmlTags(String input) {
        String textWithoutTags = input;

        Set<String> tags = Jsoup.parse(input, "UTF-8", Parser.xmlParser())
                .getAllElements()
                .stream()
                .filter(it -> {
                    String name = it.nodeName();
                    if (HTML_TAGS_LIST.contains(name)) {
                        return false;
                    }
                    return true;
                })
                .map(Element::nodeName)
                .collect(Collectors.toSet());

        for (String tagName : tags) {
            textWithoutTags = textWithoutTags.replaceAll("</?" + tagName + ">", "");
        }
        return textWithoutTags;
    }

    private static boolean isHtmlTag(String tagName) {
        return HTML_TAGS_LIST.contains(tagName);
    }

    /**
     * For example, CLEANUP_OPEN_NODE_PLACEHOLDER with "td|th" becomes "(?i)<(td|th)\b[^>]*>", and
     * every match is replaced.
     */
    private static String replaceFormatted(String input, String regex, String replacement, String resultReplacement) {
        String findReplacement = String.format(regex, replacement);

        return input.replaceAll(findReplacement, resultReplacement);
    }

    /**
     * Checks that the characters of {@code text} from {@code begin} up to {@code end} (exclusive) are all
     * spaces or control characters.
     *
     * @param text  the text being checked
     * @param begin 0-based index of the first character to check
     * @param end   0-based index after the last character to check
     * @return {@code true} if {@code begin == end} or all checked characters are spaces or control characters,
     * {@code false} if a significant character is found or the text ends before {@code end}
     * @throws IllegalArgumentException if {@code begin} is greater than {@code end}
     */
    public static boolean isEmptyTextBetweenIndexes(String text, int begin, int end) {
        if (begin == end) {
            return true;
        } else if (begin > end) {
            throw new IllegalArgumentException("Begin text index is greater than end index!");
        }

        // The loop is bounded by the text length, and the check at end - 1 stops it early. So if
        // text is "a  b", begin 1 and end 3 give true, while an end past the text length gives
        // false.
        for (int i = begin; i < text.length(); i++) {
            char currentChar = text.charAt(i);
            if (!isSpaceOrControl(currentChar)) {
                return false;
            }
            if (i == end - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts every char up to U+0020, meaning the space and the C0 controls. A non-breaking space
     * does not count.
     */
    private static boolean isSpaceOrControl(char ch) {
        return ch <= ' ';
    }

    /**
     * "Closing Price: 12.5" becomes "closing price 125", then "closing_price_125". \w is
     * ASCII-only here, so accented letters are removed too.
     */
    public static String getCleanedText(String text) {
        return text.toLowerCase()
                .replaceAll("[^\\w\\s]", "")
                .trim()
                .replaceAll("\\s+", "_");
    }
}
