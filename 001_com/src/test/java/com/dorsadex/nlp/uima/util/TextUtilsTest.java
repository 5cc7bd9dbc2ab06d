/*
 * Exercises the text helpers used around HTML and OCR pages. Utils parses markup into a jsoup
 * Document, pulls one regex group into a field map and wraps the matched page text in an element
 * named after the field. TextUtils strips, cleans or collects tags, and LogUtils shortens text for
 * logs. Each test parses PAGES afresh, so highlights added in one test never reach another.
 */
package com.dorsadex.nlp.uima.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

class TextUtilsTest {

    /**
     * Each page keeps its text two div levels below the element carrying data-page-no, the depth
     * that the sibling walk at the end of the first test climbs back through.
     */
    private static final String PAGES = "<div id=\"page-container\">"
            + "<div data-page-no=\"1\"><div><div>Invoice No: 12 345 dated</div></div></div>"
            + "<div data-page-no=\"2\"><div><div>Total: 99.00</div></div></div></div>";

    @Test
    void extractsAndHighlightsAFieldInAnOcrPage() {
        Document document = Utils.parse(PAGES);
        Map<String, String> fields = new HashMap<>();
        // The formatter gets a pair whose right side is the matched group. Removing the spaces
        // turns the OCR split "12 345" into the stored value 12345, while the highlight element
        // still shows the page text.
        Utils.extractAndHighlight(document, "No:\\s*([\\d ]+\\d)", 1, "invoice_number", null, fields,
                pair -> pair.getRight().replace(" ", ""));

        assertEquals(Collections.singletonMap("invoice_number", "12345"), fields);
        Element highlighted = document.selectFirst("invoice_number");
        assertEquals("12345", highlighted.attr("data-value"));
        assertEquals("12 345", highlighted.text());

        // the field is there already, so it is not searched again
        Utils.extractAndHighlight(document, "Total:\\s*(\\S+)", 1, "invoice_number", null, fields, null);
        assertEquals("12345", fields.get("invoice_number"));

        // The last argument is raw attribute markup, so class="hl" ends up as the class of the new
        // total element wrapping 99.
        Utils.highlight(document, "total", "99", "class=\"hl\"");
        assertEquals("hl", document.selectFirst("total").className());
        // From the page-1 text div, the walk reaches the page-2 text div at the same depth, so it
        // crosses page borders; two parents up is the page element.
        assertEquals("2", Utils.nextInLevelSibling(highlighted.parent()).parent().parent().attr("data-page-no"));
        // The div holding the total is the last at its depth, so the walk yields null.
        assertNull(Utils.nextInLevelSibling(document.selectFirst("total").parent()));
    }

    @Test
    void filterAndFormatterSkipRejectedMatches() {
        Document document = Utils.parse(PAGES);
        Map<String, String> fields = new HashMap<>();
        // Matches come in document order. The formatter returns null for the two-character 12,
        // which rejects it, and 345 is the first value kept. The filter refuses any match whose
        // left value starts with Total, so 99 and 00 on page 2 are never taken.
        Utils.extractAndHighlight(document, "(\\d+)", 1, "number", null, fields,
                pair -> pair.getRight().length() > 2 ? pair.getRight() : null,
                triple -> !triple.getLeft().startsWith("Total"));
        assertEquals("345", fields.get("number"));

        // an optional group that takes no part leaves nothing to extract, and the scan goes on
        Utils.extractAndHighlight(document, "Total:(\\s*x)?", 1, "optional", null, fields,
                pair -> pair.getRight().isEmpty() ? null : pair.getRight());
        assertFalse(fields.containsKey("optional"));
    }

    @Test
    void htmlTextHelpers() {
        // Closing p, a table row and br each become a newline, and cells in one row are joined by
        // a space. The inline b leaves no mark in the text.
        assertEquals("Line one\na b\nend\nx", TextUtils.removeAllTags(
                "<div><p>Line <b>one</b></p><table><tr><td>a</td><td>b</td></tr></table>end<br>x</div>"));
        // Known HTML tags are removed, both b with its attribute and the self-closed br, while the
        // unknown custom tag stays with its content.
        assertEquals(Collections.singletonList("A<custom>B</custom>"),
                TextUtils.cleanupHtmlTags(Collections.singletonList("<b class='x'>A</b><custom>B</custom><br/>")));
        // Only tags outside plain HTML, such as sec-document, count; b markup and a null text both
        // give false.
        assertTrue(TextUtils.isTextContainsTags("<sec-document>abc</sec-document>"));
        assertFalse(TextUtils.isTextContainsTags("<b>abc</b>"));
        assertFalse(TextUtils.isTextContainsTags(null));
        // The text is trimmed and lowercased, punctuation is dropped, and the words are joined by
        // one underscore, even where two spaces stood.
        assertEquals("hello_world", TextUtils.getCleanedText(" Hello,  World! "));
    }

    @Test
    void collectedTagsCarryTextOffsetsInDocumentOrder() {
        // The root doc tag comes first, then a, b, a in document order. Offsets count characters
        // of the tag-free text "hixyo", with the end exclusive.
        List<Tag> tags = TextUtils.collectDocumentTags("<doc><a href=\"u\">hi</a><b>x</b><a>yo</a></doc>");
        assertEquals(4, tags.size());
        Tag first = tags.get(1);
        assertEquals("a", first.getName());
        assertEquals("u", first.getAttribute("href"));
        assertEquals(0, first.getStartIndex());
        assertEquals(2, first.getEndIndex());
        assertEquals(2, tags.get(2).getStartIndex());
        assertEquals("yo", tags.get(3).getText());
        // The second a starts at 3 because the b before it adds the single character x at offset
        // 2.
        assertEquals(3, tags.get(3).getStartIndex());
        assertEquals(5, tags.get(3).getEndIndex());

        // A hand-built Tag takes its text by slicing the document text with its indexes, here 4 to
        // 6 of "Pay 12 EUR". The attribute is stored under Class and read under class, so the
        // lookup ignores case.
        Tag amount = new Tag("amount", Collections.singletonMap("Class", "total"));
        amount.setDocumentText("Pay 12 EUR");
        amount.setStartIndex(4);
        amount.setEndIndex(6);
        assertEquals("12", amount.getText());
        assertEquals("total", amount.getAttribute("class"));
    }

    @Test
    void emptyTextBetweenIndexes() {
        // Space, tab and newline count as empty, but a no-break space does not. An end past the
        // text (length 3, end 5) gives false rather than an exception. An empty range is true, and
        // a start after the end throws.
        assertTrue(TextUtils.isEmptyTextBetweenIndexes("a \t\nb", 1, 4));
        assertFalse(TextUtils.isEmptyTextBetweenIndexes("a \u00a0b", 1, 3));
        assertFalse(TextUtils.isEmptyTextBetweenIndexes("a  ", 1, 5));
        assertTrue(TextUtils.isEmptyTextBetweenIndexes("ab", 1, 1));
        assertThrows(IllegalArgumentException.class, () -> TextUtils.isEmptyTextBetweenIndexes("ab", 2, 1));
    }

    @Test
    void abbreviateEscapesNewlines() {
        // A newline is written as backslash and n, so the value stays on one log line. With a
        // limit of 10, seven characters are kept and three dots are added.
        assertEquals("line1\\nline2", LogUtils.abbreviate("line1\nline2"));
        assertEquals("abcdefg...", LogUtils.abbreviate("abcdefghijklmnop", 10));
    }
}
