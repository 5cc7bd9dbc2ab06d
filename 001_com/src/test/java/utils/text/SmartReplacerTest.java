/*
 * Tests SmartReplacer, which applies chained replacements to a text and, when created with true,
 * keeps a map from positions in the new text back to the original. substring and getOffsetStart
 * return original text and offsets, and searchPositionStart maps an original offset forward. Each
 * replace call returns a replacer, so calls chain.
 */
package utils.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.nlp.uima.util.regex.SubstringMatcher;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SmartReplacerTest {

    @Test
    void chainedReplacementsMapOffsetsBackToTheOriginal() {
        String original = "IBAN: DE89 3704 0044, amount 1,234.50";
        // The three steps remove spaces between digits, remove commas before a digit, and remove
        // the IBAN label with the spaces after it.
        SmartReplacer replacer = new SmartReplacer(original, true)
                .replaceAll("(?<=\\d) (?=\\d)", "")
                .replaceAll(",(?=\\d)", "")
                .replaceFirst("IBAN:\\s*", "");

        assertEquals("DE8937040044, amount 1234.50", replacer.getText());
        int ibanEnd = replacer.getText().indexOf(',');
        // The new span 0 to 12 maps back to the original span with its spaces restored.
        assertEquals("DE89 3704 0044", replacer.substring(0, ibanEnd));
        int amountStart = replacer.getText().indexOf("1234");
        assertEquals("1,234.50", replacer.substring(amountStart, replacer.getText().length()));
        assertEquals(original.indexOf("1,234"), replacer.getOffsetStart(amountStart));
        // and back: an original offset to the position in the new text
        assertEquals(amountStart, replacer.searchPositionStart(original.indexOf("1,234")));
        assertEquals(original, replacer.getOriginalText());

        // a later replacement that appends at the very end maps to the end of the original
        SmartReplacer appended = new SmartReplacer("12 345", true).replaceAll(" ", "").replaceAll("$", " EUR");
        assertEquals("12345 EUR", appended.getText());
        assertEquals("12 345", appended.substring(0, 5));
        // New position 7 lies inside the appended " EUR", which has no original text, so it maps
        // to 6, the end of the original.
        assertEquals(6, appended.getOffsetStart(7));
    }

    @Test
    void replacementInsideASpanWidensToTheReplacedInput() {
        SmartReplacer replacer = new SmartReplacer("abcdef").replace(2, 5, "XY");
        assertEquals("abXYf", replacer.getText());
        // Any position inside the replacement XY maps to the whole replaced input: start 2, end 5.
        // After it, new position 5 maps to 6, past the f.
        assertEquals(2, replacer.getOffsetStart(3));
        assertEquals(5, replacer.getOffsetEnd(3));
        assertEquals(6, replacer.getOffsetEnd(5));

        SmartReplacer ranges = (SmartReplacer) new SmartReplacer("a1b22c")
                .replace(Arrays.asList(new SubstringMatcher.Range(1, 2), new SubstringMatcher.Range(3, 5)), "#");
        assertEquals("a#b#c", ranges.getText());
        // The second # maps back to the "22" it replaced.
        assertEquals("22", ranges.substring(3, 4));
    }

    @Test
    void copiesAndSpacesKeepTheirOwnMaps() {
        SmartReplacer first = new SmartReplacer("a-b-c").replaceAllWithSpaces("-");
        assertEquals("a b c", first.getText());
        // The copy constructor starts from the text and map of first, and later replacements on
        // the copy leave first unchanged.
        SmartReplacer copy = new SmartReplacer(first).replace("b", "BBB");
        assertEquals("a BBB c", copy.getText());
        assertEquals("a b c", first.getText());
        // In the copy, position 6 is c, which sits at original offset 4, the same place first
        // reports for it.
        assertEquals(4, copy.getOffsetStart(6));
        assertEquals(4, first.getOffsetStart(4));

        // With false no map is kept: getOffsetStart gives 1 for 1, and searchPositionStart gives
        // -1.
        SmartReplacer noMap = new SmartReplacer("x y", false).replaceAll(" ", "");
        assertEquals("xy", noMap.getText());
        assertEquals(1, noMap.getOffsetStart(1));
        assertEquals(-1, noMap.searchPositionStart(1));
    }
}
