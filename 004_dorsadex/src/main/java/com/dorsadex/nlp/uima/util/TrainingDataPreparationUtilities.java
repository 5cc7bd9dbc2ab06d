/*
 * Static string and file helpers for preparing training data and viewer HTML. One group strips
 * HTML by regex: link tags, whole script blocks, then every remaining tag, leaving space-separated
 * text. Another group edits markup: it wraps a character range in an extraction tag or puts viewer
 * scripts and styles before the first "<page " element. A third builds a regex that matches
 * phrases whose tokens may be separated by punctuation or a bounded gap. The last helpers mask or
 * locate that regex's matches.
 */
package com.dorsadex.nlp.uima.util;

import com.google.common.base.Joiner;
import com.dorsadex.nlp.uima.docparser.json.JsonDocument;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.w3c.dom.ranges.RangeException;

public class TrainingDataPreparationUtilities {

    private TrainingDataPreparationUtilities() {

    }

    public enum TrainingDataType {
        JSON, CSV1, CSV_MANY
    }

    /**
     * The single text part is wrapped in a one-element list before serialization with the shared
     * Gson instance.
     */
    public static String prepareJsonDocString(String textPart, String outcome) {
        JsonDocument jsonDocument = new JsonDocument();
        jsonDocument.setGoldValue(outcome);
        jsonDocument.setTextParts(Arrays.asList(textPart));
        return GsonUtils.GSON.toJson(jsonDocument);
    }

    public static void writeTextToFile(File file, String string) throws IOException {
        // An existing file is deleted first; Files.delete throws IOException if that fails, and
        // nothing is then written.
        if (file.exists()) {
            Files.delete(file.toPath());
        }

        FileUtils.write(file, string, StandardCharsets.UTF_8);
    }

    public static String removeHtmlTags(String html) {
        // Each tag, even one spanning lines, becomes a space so words don't merge, then spaces
        // collapse: "<b>a</b><i>b</i>" gives " a b ".
        return html.replaceAll("(?s)<.*?>", " ").replaceAll("\\s+", " ");
    }

    public static String removeHtml(String html) {
        // Script blocks are removed before the generic tag stripping so their bodies don't survive
        // as text.
        return removeHtmlAndScriptTags(removeLinkTags(html));
    }

    public static String removeScriptTags(String html) {
        // The non-greedy match removes each script element with its body up to the first closing
        // tag.
        return html.replaceAll("(?s)<script.*?</script>", "");
    }

    public static String removeLinkTags(String html) {
        // Opening, closing and self-closing link tags are all removed.
        return html.replaceAll("(?s)<\\/?link[^>]*?\\/?>", "");
    }

    public static String removeHtmlAndScriptTags(String html) {
        return removeHtmlTags(removeScriptTags(html));
    }

    public static String readTextFromUrl(String url) throws IOException {
        // An empty URL returns "" without opening a connection.
        if (url.isEmpty()) {
            return "";
        }
        URL website = new URL(url);
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(website.openStream()))) {
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                // Lines are appended without separators, so line breaks from the source are lost.
                builder.append(inputLine);
            }
        }
        return builder.toString();
    }

    public static String injectExtractionTag(String html, int originalStartIndex, int originalEndIndex,
                                             Map.Entry<String, String> tag) {
        // Offsets index into html itself, with the end exclusive. For "abc", 1, 2 and ("span","X")
        // the result is "a" + opening span with data-value "X" + "b</span>c". The class and
        // data-value match what TaggedTextUtils filters on and reads.
        return html.substring(0, originalStartIndex)
                + "<" + tag.getKey() + " inject=\"true\" class=\"extraction-tag\" data-value=\"" + tag.getValue() + "\">"
                + html.substring(originalStartIndex, originalEndIndex) + "</" + tag.getKey() + ">"
                + html.substring(originalEndIndex);
    }

    public static String injectCssAndJavaScript(String html) {
        if (html.contains("ie_browse.css") || html.contains("ie_browse.js")) {
            // template with css/js already exists
            return html;
        }

        // try to find "<page"
        int pageStart = html.indexOf("<page ");
        // Without a "<page " element the HTML is returned unchanged.
        if (pageStart >= 0) {
            html = html.substring(0, pageStart) +
                    "<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.8.3/jquery.min.js\" type=\"text/javascript\"></script>" +
                    "<script src=\"https://assets.example/ocr/ocr-xml-viewer-0.3-scale-to-width.js\"></script>" +
                    "<script src=\"https://assets.example/rnd/ie_browse.js\"></script>" +
                    "<link href=\"https://assets.example/rnd/ie_browse.css\" rel=\"stylesheet\" type=\"text/css\"/>" +
                    "<link href=\"https://assets.example/ocr/ocr-xml-viewer-0.3-scale-to-width.css\" rel=\"stylesheet\" type=\"text/css\"/>" +
                    html.substring(pageStart);
        }
        return html;
    }

    public static String replaceCssAndJs(String html) {
        if (html.contains("ie_browse.css") || html.contains("ie_browse.js")) {
            // template with css/js already exists
            return html;
        }

        // try to find "<page"
        int pageStart = html.indexOf("<page ");
        if (pageStart >= 0) {
            // All existing script and link tags are removed before injection. The earlier check
            // guarantees no ie_browse reference remains, so injectCssAndJavaScript inserts again
            // at the recomputed page offset.
            html = removeScriptTags(html);
            html = removeLinkTags(html);
            html = injectCssAndJavaScript(html);
        }
        return html;
    }

    public static String buildTokenWindowRegex(Set<String> tokensGroup, int windowSize) {
        // Window sizes from 0 to 100 inclusive are accepted; anything else throws a DOM
        // RangeException.
        if (windowSize < 0 || windowSize > 100) {
            throw new RangeException(RangeException.BAD_BOUNDARYPOINTS_ERR,
                    "Window Size [" + windowSize + "] should >= 0 and <= 100");
        }
        List<String> groupRegexList = new ArrayList<>();
        List<String> sortedTokensGroup = new ArrayList<>(tokensGroup);
        // Longest phrases come first because regex alternation takes the first branch that
        // matches, so a longer phrase wins over its own prefix.
        sortedTokensGroup.sort((p, q) -> q.length() - p.length());
        for (String phrase : sortedTokensGroup) {
            String groupRegex = buildTokenWindowRegexOnPhrase(phrase, windowSize);
            // Blank phrases yield null and are left out of the alternation.
            if (groupRegex != null) {
                groupRegexList.add(groupRegex);
            }
        }
        // The lookarounds require whitespace, punctuation or a text boundary on each side, so a
        // phrase matches only whole tokens.
        return "(?s)(?<=\\s|^|\\p{Punct})(?:(?:" + StringUtils.join(groupRegexList, ")|(?:") + "))(?=\\s|$|\\p{Punct})";
    }

    public static String buildTokenWindowRegexOnPhrase(String phrase, int windowSize) {
        if (StringUtils.isBlank(phrase)) {
            return null;
        }
        List<String> matchedList = Arrays.asList(phrase.replaceAll("[\\s\\p{Punct}]+", " ").split(" "))
                .stream().filter(StringUtils::isNotBlank).map(Pattern::quote).collect(Collectors.toList());
        // Tokens are quoted and joined by a gap of punctuation/space or up to windowSize characters; "New
        // York" with 5 gives \QNew\E(?:(?:[\s\p{Punct}]*)|(?:.{0,5}))\QYork\E.
        return StringUtils.join(matchedList, "(?:(?:[\\s\\p{Punct}]*)|(?:.{0," + windowSize + "}))");
    }

    public static String replaceWithSameLengthOfChars(String text, String regex, char repChar) {
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(text);
        // The matcher keeps scanning the original string. Each replacement keeps the length, so
        // later match offsets still line up with the rewritten text.
        while (matcher.find()) {
            int startIndex = matcher.start(0);
            int endIndex = matcher.end(0);
            text = replaceByLocationWithChars(text, repChar, startIndex, endIndex);
        }
        return text;
    }

    public static String replaceByLocationWithChars(String string, char repChar, int startIndex, int endIndex) {
        // Replaces [startIndex, endIndex) with that many copies of repChar: "abcdef", '*', 1, 4
        // gives "a***ef".
        return string.substring(0, startIndex) + Joiner.on("").join(Collections.nCopies(endIndex - startIndex, repChar))
                + string.substring(endIndex);
    }

    public static List<Pair<Integer, Integer>> getMatchedLocations(String text, String regex) {
        List<Pair<Integer, Integer>> matchedLocations = new ArrayList<>();
        // Each pair is a match's start and exclusive end, in the order found.
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int startIndex = matcher.start(0);
            int endIndex = matcher.end(0);
            matchedLocations.add(Pair.of(startIndex, endIndex));
        }
        return matchedLocations;
    }

    public static Pair<Integer, Integer> getFirstMatchedLocation(String text, String regex) {
        // Stays null when the regex finds no match.
        Pair<Integer, Integer> matchedLocation = null;
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            int startIndex = matcher.start(0);
            int endIndex = matcher.end(0);
            matchedLocation = Pair.of(startIndex, endIndex);
        }
        return matchedLocation;
    }
}
