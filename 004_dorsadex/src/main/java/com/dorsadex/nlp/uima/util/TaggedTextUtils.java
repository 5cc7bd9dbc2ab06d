/*
 * Parses HTML with IeParser and keeps only tags whose class attribute contains "extraction-tag",
 * grouped by tag name. The chunk helpers take one name's list from that map, group it by the
 * "tagorder" attribute and order the chunks by their earliest start offset. getChunkText and
 * getChunkCorrectedText then turn one chunk into a string. collectTabNumbers reads the same
 * filtered tags but copies only their offsets and tab number into fresh Tag objects.
 */
package com.dorsadex.nlp.uima.util;

import com.dorsadex.nlp.uima.annotator.ie.IeParser;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TaggedTextUtils {

    private TaggedTextUtils() {
    }

    /**
     * @param useZeroValueIndex when true, every tag gets value index 0 instead of the number of earlier
     * occurrences of its text in the document
     */
    public static Map<String, List<Tag>> collectTagsMap(String html, boolean useZeroValueIndex) {
        // A new parser is created on each call, so calls share no parser state.
        IeParser ieParser = IeParser.newInstance();
        IeParser.ParseResult parseResult = ieParser.parse(html);
        String documentText = parseResult.getText();

        return parseResult.getTags().stream().filter(t -> StringUtils.isNotBlank(t.getAttribute("class")) &&
                t.getAttribute("class").contains("extraction-tag")
        ).map(t -> {
            t.setText(t.getText());
            // The document text is cleared on each returned tag; the full text is used only in the
            // index calculation below.
            t.setDocumentText(null);
            // The value index counts earlier occurrences of the tag's text before its start
            // offset. In "a b a b", a tag for the second "a" starts at 4, the prefix "a b " holds
            // one "a", so the index is 1.
            t.setValueIndex(useZeroValueIndex ? 0 : StringUtils.countMatches(documentText.substring(0, t.getStartIndex()), t.getText()));
            return t;
        }).collect(Collectors.groupingBy(Tag::getName));
    }

    protected static int getStartIndex(Tag tag) {
        // A "begin" attribute overrides the parser's offset; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        String beginAttr = tag.getAttribute("begin");
        return beginAttr == null ? tag.getStartIndex() : Integer.parseInt(beginAttr);
    }

    protected static int getEndIndex(Tag tag) {
        String endAttr = tag.getAttribute("end");
        return endAttr == null ? tag.getEndIndex() : Integer.parseInt(endAttr);
    }

    public static Collection<List<Tag>> getChunksOfTags(Map<String, List<Tag>> tagsByName, String tagName) {
        // An unknown tag name yields an empty collection.
        return tagsByName.getOrDefault(tagName, Collections.emptyList()).stream()
                .collect(Collectors.groupingBy(tag -> {
                    String tagOrder = tag.getAttribute("tagorder");
                    // Tags with a blank or missing tagorder get a random key, so each becomes a
                    // chunk of its own.
                    return StringUtils.isNotBlank(tagOrder) ? tagOrder : UUID.randomUUID().toString();
                })).values().stream()
                .sorted(Comparator.comparingInt(TaggedTextUtils::getMinStartIndex))
                .collect(Collectors.toList());
    }

    public static String getChunkText(List<Tag> tags) {
        // Whitespace runs inside and between tag texts are collapsed to single spaces.
        return tags.stream().map(Tag::getText).collect(Collectors.joining(" ")).replaceAll("\\s+", " ");
    }

    public static String getChunkCorrectedText(List<Tag> chunkOfTags) {
        // Tags without data-value are skipped, and repeated values appear once, in first-seen
        // order.
        return chunkOfTags.stream()
                .filter(t -> t.getAttribute("data-value") != null)
                .map(t -> t.getAttribute("data-value"))
                .distinct()
                .collect(Collectors.joining(" "));
    }

    public static int getMinStartIndex(List<Tag> tags) {
        // An empty list gives 0.
        return tags.stream().mapToInt(Tag::getStartIndex).min().orElse(0);
    }

    public static String removeTag(String html, String tagName) {
        return html.replaceAll("<" + tagName +"[^>]*>", "").replace("</" + tagName + ">", "");
    }

    public static List<Tag> collectTabNumbers(String html) {
        IeParser ieParser = IeParser.newInstance();
        IeParser.ParseResult parseResult = ieParser.parse(html);

        return parseResult.getTags().stream().filter(t -> StringUtils.isNotBlank(t.getAttribute("class")) &&
        t.getAttribute("class").contains("extraction-tag") && (StringUtils.isNotBlank(t.getAttribute("tabnumber")))
        ).map(t -> {
            // The copy carries only the name, the begin/end-aware offsets and tabnumber; other
            // attributes and text are dropped.
            Tag tag = new Tag(t.getName());
            tag.setStartIndex(getStartIndex(t));
            tag.setEndIndex(getEndIndex(t));
            tag.getAttributes().put("tabnumber", t.getAttribute("tabnumber"));
            return tag;
        }).collect(Collectors.toList());
    }
}
