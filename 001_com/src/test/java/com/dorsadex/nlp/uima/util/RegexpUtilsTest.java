/*
 * Checks the regex helpers. finderX compiles with RE2J when the syntax allows and falls back to
 * java.util.regex otherwise, both behind the RegexMatcher interface. RegexpUtils caches compiled
 * patterns and offers match, find and replace shortcuts. WordPattern anchors a pattern to word
 * edges. SubstringMatcher walks a fixed list of ranges as if they were regex matches.
 */
package com.dorsadex.nlp.uima.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.nlp.uima.util.regex.JavaPattern;
import com.dorsadex.nlp.uima.util.regex.Re2jPattern;
import com.dorsadex.nlp.uima.util.regex.RegexMatcher;
import com.dorsadex.nlp.uima.util.regex.SubstringMatcher;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RegexpUtilsTest {

    @Test
    void finderXPrefersRe2jAndFallsBackToJavaRegex() {
        RegexMatcher re2j = RegexpUtils.finderX("(\\d+)-(\\d+)").matcher("call 555-1234 now");
        assertInstanceOf(Re2jPattern.class, RegexpUtils.finderX("(\\d+)-(\\d+)"));
        assertTrue(re2j.find());
        assertEquals("1234", re2j.group(2));
        // start reports the offset of the whole match, 5 in "call 555-1234 now", while group(2) is
        // the second capture.
        assertEquals(5, re2j.start());

        // a backreference is beyond RE2J
        assertInstanceOf(JavaPattern.class, RegexpUtils.finderX("(\\w)\\1"));
        RegexMatcher java = RegexpUtils.finderX("(\\w)\\1").matcher("abccd");
        assertTrue(java.find());
        // (\w)\1 needs the same character twice in a row, and in abccd the first such pair is cc.
        assertEquals("cc", java.group());

        assertThrows(RuntimeException.class, () -> RegexpUtils.finderX("(unclosed"));
    }

    @Test
    void cachedPatternsAndShortcuts() {
        // The same source string returns the same Pattern instance, so compiled patterns are
        // cached by source.
        assertSame(RegexpUtils.pattern("a+b"), RegexpUtils.pattern("a+b"));
        assertTrue(RegexpUtils.pattern("a+b", Pattern.CASE_INSENSITIVE).matcher("AAB").matches());
        // matches tests the whole input and uses no case-insensitive flag, so AAB fails here.
        assertFalse(RegexpUtils.matches("AAB", "a+b"));
        assertTrue(RegexpUtils.find("xx aab", "a+b"));
        // The search starts at offset 3, which skips the aab at the front, so nothing is found.
        assertFalse(RegexpUtils.find("aab xx", "a+b", 3));
        assertTrue(RegexpUtils.matches2("aab", "a+b"));
        assertEquals("x-y-z", RegexpUtils.replaceAll("x y  z", "\\s+", "-"));
        // replaceFirst2 replaces only the first whitespace run and leaves the double space.
        assertEquals("x-y  z", RegexpUtils.replaceFirst2("x y  z", "\\s+", "-"));
        assertThrows(RuntimeException.class, () -> RegexpUtils.pattern("[a-"));
    }

    @Test
    void wordPatternMatchesWholeWordsOnly() {
        Pattern pattern = WordPattern.compile("IBAN");
        assertTrue(pattern.matcher("Your IBAN: DE89").find());
        // IBANS fails because a word character follows IBAN, so a word edge is required on both
        // sides.
        assertFalse(pattern.matcher("IBANS").find());
        assertTrue(WordPattern.compile("iban", Pattern.CASE_INSENSITIVE).matcher("IBAN").matches());
        // a pattern starting with a non-word character still matches at the start of the input
        assertTrue(WordPattern.compile("\\$\\d+").matcher("$100 due").find());
    }

    @Test
    void substringMatcherReplacesGivenRangesInOrder() {
        SubstringMatcher matcher = new SubstringMatcher(
                Arrays.asList(new SubstringMatcher.Range(0, 3), new SubstringMatcher.Range(8, 11)), "abc def ghi");
        StringBuffer sb = new StringBuffer();
        // Before the first find there is no current match, so appendReplacement throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> matcher.appendReplacement(sb, "X"));
        while (matcher.find()) {
            matcher.appendReplacement(sb, "<" + matcher.start() + ">");
        }
        matcher.appendTail(sb);
        // Text between and after the ranges is copied unchanged, and start inside the loop gives
        // each range's beginning, 0 and 8.
        assertEquals("<0> def <8>", sb.toString());
        // matches is false when the ranges do not cover the whole input, and true for the single
        // range 0-3 over abc.
        assertFalse(matcher.matches());
        assertTrue(new SubstringMatcher(0, 3, "abc").matches());
        // Offset 12 lies past the end of the 11-character input, so find rejects it.
        assertThrows(IndexOutOfBoundsException.class, () -> matcher.find(12));
    }
}
