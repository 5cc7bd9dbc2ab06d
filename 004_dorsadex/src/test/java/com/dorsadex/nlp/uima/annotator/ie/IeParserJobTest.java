/*
 * Checks IE parsing of tagged HTML into plain text plus tags, using both IeParser and
 * TaggedTextUtils. The parser runs with its filters and yields text, tag spans, depth and document
 * order. The utility groups extraction tags into chunks and reads each chunk's text, corrected
 * value and tab numbers.
 */
package com.dorsadex.nlp.uima.annotator.ie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.nlp.uima.util.Tag;
import com.dorsadex.nlp.uima.util.TaggedTextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Tagged HTML becomes plain text plus tags with their spans, depth and order.
 */
class IeParserJobTest {

    /**
     * Two span parts share tagorder 1 and data-value 12.50 but cover "12" and ".50" separately.
     * The charRecVariants block is OCR text that the filters are expected to drop. The "May" span
     * carries a tabnumber, and the "June" span has no extra attributes.
     */
    private static final String HTML = "<div><p>Total: <span class=\"extraction-tag\" tagorder=\"1\" data-value=\"12.50\">12</span>"
            + " <span class=\"extraction-tag\" tagorder=\"1\" data-value=\"12.50\">.50</span></p>"
            + "<charRecVariants>OCR alternatives</charRecVariants>"
            + "<p>Due <span class=\"extraction-tag\" tabnumber=\"2\">May</span> and <span class=\"extraction-tag\">June</span></p></div>";

    @Test
    void parsesTaggedHtmlIntoTextAndTags() {
        IeParser.ParseResult result = IeParser.newIdentityInstance()
                .addFilter(new OcrVariantsRemover())
                .addFilter(new IeWhitespaceFilter())
                .parse(HTML);

        String text = result.getText();
        // "OCR alternatives" is absent from the text, and each paragraph ends with a space and
        // newline.
        assertEquals("Total: 12 .50 \nDue May and June \n\n", text);
        List<Tag> spans = new ArrayList<>();
        result.getTags().stream().filter(t -> t.getName().equals("span")).forEach(spans::add);
        // The two parts with one tag order are merged into one tag over "12 .50".
        assertEquals(3, spans.size());
        assertEquals("12 .50", spans.get(0).getText());
        // Depth 3 counts the span under div and p.
        assertEquals("3", spans.get(0).getAttribute(TagDepthFilter.TAG_DEPTH_ARTIFICIAL_ATTRIBUTE));
        assertEquals("May", text.substring(spans.get(1).getStartIndex(), spans.get(1).getEndIndex()));
        assertEquals("June", spans.get(2).getText());
        // charRecVariants is missing from the tag list, and the merged span counts as one tag,
        // giving six names.
        assertEquals(List.of("div", "p", "span", "p", "span", "span"), result.getTags().stream().map(Tag::getName).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    void taggedTextUtilsGroupExtractionTagsIntoChunks() {
        Map<String, List<Tag>> tags = TaggedTextUtils.collectTagsMap(HTML, false);
        Collection<List<Tag>> chunks = TaggedTextUtils.getChunksOfTags(tags, "span");
        assertEquals(3, chunks.size());
        List<Tag> first = chunks.iterator().next();
        assertEquals("12 .50", TaggedTextUtils.getChunkText(first));
        // The chunk text keeps the space between the parts, while the corrected text equals the
        // data-value "12.50".
        assertEquals("12.50", TaggedTextUtils.getChunkCorrectedText(first));
        assertTrue(TaggedTextUtils.getChunksOfTags(tags, "absent").isEmpty());

        List<Tag> tabs = TaggedTextUtils.collectTabNumbers(HTML);
        // Only the "May" span carries a tabnumber attribute, so exactly one tag is returned.
        assertEquals(1, tabs.size());
        assertEquals("2", tabs.get(0).getAttribute("tabnumber"));
        // The default instance sets block elements apart with newlines.
        assertEquals("\na \n\nb \n", IeParser.getText("<p>a</p><p>b</p>"));
    }
}
