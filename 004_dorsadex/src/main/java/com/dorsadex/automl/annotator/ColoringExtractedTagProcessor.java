/*
 * Recolours extraction tags by replacing each one with a copy that carries a computed inline
 * style. process keeps only the tags whose class attribute contains extraction-tag and orders
 * them. describeTag then builds a style from the tag name and chunk_type, and appends a border
 * chosen by the tabnumber attribute. A set of begin/end spans is shared across the loop, so that a
 * later tag on an already styled span loses its border.
 */
package com.dorsadex.automl.annotator;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Tag;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import static com.dorsadex.automl.annotator.AutoMLProcessorConstants.*;

public class ColoringExtractedTagProcessor implements AutoMLProcessor {

    /**
     * Maps the key from tabNumberKey to a border declaration: digits 0 to 9 get distinct colour
     * and line-style pairs, while multi and none each get a fixed solid border.
     */
    private static final Map<String, String> TAB_NUMBER_STYLES = ImmutableMap.<String, String>builder()
            .put("0", String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D, BORDER_DASHED, 128, 0, 0))
            .put("1", String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D, BORDER_DASHED, 0, 128, 0))
            .put("2", String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D, BORDER_DASHED, 0, 0, 128))
            .put("3", String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D, BORDER_DASHED, 255, 0, 0))
            .put("4", String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D, BORDER_DOTTED, 0, 255, 0))
            .put("5", String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D, BORDER_DOTTED, 0, 0, 255))
            .put("6", String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D, BORDER_DOTTED, 128, 128, 0))
            .put("7", String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D, BORDER_DOUBLE, 0, 128, 128))
            .put("8", String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D, BORDER_DOUBLE, 128, 0, 128))
            .put("9", String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D, BORDER_DOUBLE, 128, 128, 128))
            .put(TAB_NUMBER_MULTI, String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D, BORDER_SOLID, 0, 0, 0))
            .put(TAB_NUMBER_NONE, String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D, BORDER_SOLID, 125, 157, 1))
            .build();

    @Override
    public void process(Document document) {
        // Spans (begin, end) already styled, shared by every describeTag call in this loop so a
        // second tag over the same span gets no second border.
        final Set<Pair<Integer, Integer>> borderTagPositions = Sets.newHashSet();
        // Non-candidate tags sort first, so they claim a span's border before candidate tags over
        // that span.
        List<Tag> tags = document.findAll(Tag.class).stream()
                .filter(ColoringExtractedTagProcessor::isExtractionTag)
                .sorted(comparator())
                .collect(Collectors.toList());
        for (Tag tag : tags) {
            // replace old tag with coloured one
            final Tag.Descriptor descriptor = describeTag(tag, borderTagPositions);
            // The list was collected up front, so adding and removing tags in the document does
            // not disturb this iteration.
            document.add(descriptor);
            // cleanup
            document.remove(tag);
        }
    }

    private Tag.Descriptor describeTag(Tag tag, Set<Pair<Integer, Integer>> borderTagPositions) {
        String style = computeStyle(tag, borderTagPositions);
        String borderStyle = tabStyle(tag, borderTagPositions, style);
        // Only a null lookup skips recording the span; an empty string still marks it.
        if (borderStyle != null) {
            addPair(tag, borderTagPositions);
        }
        style = String.format("%s %s", style, borderStyle);
        return createDescriptor(tag, style);
    }

    /**
     * Attributes are copied first so the computed style overwrites any style the old tag carried;
     * a blank style leaves the copied one in place.
     */
    private static Tag.Descriptor createDescriptor(Tag tag, String style) {
        final Tag.Descriptor descriptor = Tag.descriptor()
                .setBegin(tag.getBegin())
                .setEnd(tag.getEnd())
                .setName(tag.getName());
        tag.getAttributes().forEach(descriptor::setAttribute);
        if (StringUtils.isNotBlank(style)) {
            descriptor.setAttribute("style", style);
        }
        return descriptor;
    }

    private static String computeStyle(Tag tag, Set<Pair<Integer, Integer>> borderTagPositions) {
        Pair<Integer, Integer> start2end = Pair.of(tag.getBegin(), tag.getEnd());
        String style = tagStyle(tag);
        // A border from tagStyle is dropped when the span already has one, leaving only the colour
        // declarations.
        if (style.contains(BORDER_ATTR) && borderTagPositions.contains(start2end)) {
            style = style.replaceAll(BORDER_REGEX, "");
        }
        return style;
    }

    private String tabStyle(Tag tag, Set<Pair<Integer, Integer>> borderTagPositions, String style) {
        Pair<Integer, Integer> start2end = Pair.of(tag.getBegin(), tag.getEnd());
        String tabNumberKey = tabNumberKey(tag);
        // A tab border is added only when the tag style has no border and the span is unseen;
        // otherwise an empty string is returned.
        return !style.contains(BORDER_ATTR) && !borderTagPositions.contains(start2end)
                ? TAB_NUMBER_STYLES.get(tabNumberKey) : "";
    }

    private static void addPair(Tag tag, Set<Pair<Integer, Integer>> borderTagPositions) {
        Pair<Integer, Integer> start2end = Pair.of(tag.getBegin(), tag.getEnd());
        borderTagPositions.add(start2end);

    }

    private static String tabNumberKey(Tag tag) {
        String tabNumbersValue = getTagAttribute(tag, "tabnumber");
        String tabNumberKey;
        if (StringUtils.isBlank(tabNumbersValue)) {
            tabNumberKey = TAB_NUMBER_NONE;
        } else {
            // Any pipe selects the multi style, e.g. 3|5 maps to multi.
            if (tabNumbersValue.contains("|")) {
                tabNumberKey = TAB_NUMBER_MULTI;
            } else {
                // A single value must parse as an int or NumberFormatException is thrown; the last
                // digit picks the style, e.g. 12 gives key 2.
                int tabNumber = Integer.valueOf(tabNumbersValue);
                tabNumber = tabNumber % 10;
                tabNumberKey = String.valueOf(tabNumber);
            }
        }
        return tabNumberKey;
    }

    private static String tagStyle(Tag tag) {
        // Removing the prefix gives candidate_x and x the same hash colour; a bare candidate tag
        // gets only a dotted black border.
        final String tagName = tag.getName().replace("candidate_", "");
        if (CANDIDATE_FIELD_NAME.equals(tagName)) {
            return String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D, BORDER_DOTTED, 0, 0, 0);
        }
        // The name hash picks the colour: the low byte scaled by 2/3 gives red, and the next two
        // bytes give green and blue, e.g. low byte 144 gives red 96.
        int h = tagName.hashCode();
        h ^= 0xb2e44b9a; // magic number for this class
        int r = (h & 0xff) * 2 / 3;
        int g = h >> 8 & 0xff;
        int b = h >> 16 & 0xff;
        // Weighted brightness (2 red, 3 green, 1 blue), e.g. r 96, g 60, b 30 gives 67, which is
        // below 84, so the text is white.
        int lum = (r + r + g + g + g + b) / 6;
        String backgroundColor = String.format(FORMAT_RGB_D_D_D, r, g, b);
        String style;
        // chunk_type FN keeps a dotted black border and uses the hash colour as text colour, FP
        // uses it as background with red text, and TN gets only the border.
        if ("FN".equals(getTagAttribute(tag, CHUNK_TYPE_ATTR_NAME))) {
            style = String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D + FORMAT_COLOR,
                    BORDER_DOTTED, 0, 0, 0, backgroundColor);
        } else if ("FP".equals(getTagAttribute(tag, CHUNK_TYPE_ATTR_NAME))) {
            String color = String.format(FORMAT_RGB_D_D_D, 255, 0, 0);
            style = String.format(FORMAT_BACKGROUND_COLOR + FORMAT_COLOR, backgroundColor, color);
        } else if ("TN".equals(getTagAttribute(tag, CHUNK_TYPE_ATTR_NAME))) {
            style = String.format(FORMAT_BORDER_2_PX_S_RGB_D_D_D,
                    BORDER_DOTTED, 0, 0, 0);
        } else {
            if (lum < 84) {
                String color = String.format(FORMAT_RGB_D_D_D, 255, 255, 255);
                style = String.format(FORMAT_BACKGROUND_COLOR + FORMAT_COLOR, backgroundColor, color);
            } else {
                String color = String.format(FORMAT_RGB_D_D_D, 0, 0, 0);
                style = String.format(FORMAT_BACKGROUND_COLOR + FORMAT_COLOR, backgroundColor, color);
            }
        }
        return style;
    }

    private Comparator<Tag> comparator() {
        return this::compareTags;
    }

    private static boolean isCandidate(Tag tag) {
        final String name = tag.getName();
        return name.startsWith(CANDIDATE_FIELD_NAME);
    }

    public static String getTagAttribute(Tag tag, String key) {
        return tag.getAttributes().get(key);
    }

    static boolean isExtractionTag(Tag tag) {
        final String clazz = getTagAttribute(tag, "class");
        return clazz != null && clazz.contains("extraction-tag");
    }

    /**
     * Returns 1 when only t1 is a candidate, so candidates sort after all non-candidates;
     * otherwise names decide.
     */
    private int compareTags(Tag t1, Tag t2) {
        final boolean isC1 = isCandidate(t1);
        final boolean isC2 = isCandidate(t2);
        if (isC1 == isC2) {
            return t1.getName().compareTo(t2.getName());
        }
        return isC1 ? 1 : -1;
    }
}
