/*
 * Exercises the text pre-processors one input at a time: each call takes raw text and returns the
 * rewritten string, and the assertions pin the exact output. Most pre-processors are used straight
 * after construction, but TagRemovingPreprocessor must get init with a parameter map before
 * process. A second test checks that a regex-based pre-processor whose replacement list has an odd
 * length fails with SdkException.
 */
package com.dorsadex.nlp.uima.preprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorsadex.nlp.uima.api.preprocessor.IPreprocessor;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Each pre-processor rewrites raw document text before parsing.
 */
class PreprocessorJobTest {

    @Test
    void preprocessorsFixOcrNumbersSpacesTagsAndTextParts() {
        assertEquals("Total 1,234.50 USD", new FixCaPriceOcrErrorsPreprocessor().process("Total 1.234 50 USD"));
        assertEquals("Amount $12.50 due", new FixCrPriceOcrErrorsPreprocessor().process("Amount $ 12 50 due"));
        assertEquals("Invoice 215 of 800 0", new FixNumberOcrErrorsPreprocessor().process("Invoice 2I5 of 8O0 Ó"));
        assertEquals("Pay -$12.50 now", new FixPriceOcrErrorsPreprocessor().process("Pay - $ 12. 50 now"));
        // Tabs, newlines and runs of spaces each collapse to one space. Leading and trailing
        // whitespace is kept as a single space rather than trimmed.
        assertEquals(" a b c ", new SpaceRemovingPreprocessor().process("\ta  b\n\nc "));
        assertEquals("Total  42 ", new MetaManualTagRemovingPreprocessor().process("Total <meta-manual-answer data-code=\"x\">42</meta-manual-answer>"));
        assertEquals("Hello world", new TextPartsPreprocessor().process("{\"textParts\":[\"Hello \",\"world\"]}"));
        // Text that is not the textParts JSON comes back unchanged.
        assertEquals("plain text", new TextPartsPreprocessor().process("plain text"));

        TagRemovingPreprocessor tagRemoving = new TagRemovingPreprocessor();
        tagRemoving.init(Map.of(TagRemovingPreprocessor.PARAM_KEPT_TAGS, "b|total"));
        // Whitespace is collapsed before comparing, so the check does not depend on how much space
        // removed tags leave. The kept b and total tags survive, p and i are stripped, and the
        // escaped span text is dropped as well.
        assertEquals(" x <b>bold</b> it <total>1</total> y ",
                tagRemoving.process("<p>x <b>bold</b> <i>it</i> <total>1</total> &lt;span&gt;y</p>").replaceAll("\\s+", " "));
        // Nothing is removed without kept tags.
        TagRemovingPreprocessor unconfigured = new TagRemovingPreprocessor();
        unconfigured.init(Collections.emptyMap());
        assertEquals("<p>x</p>", unconfigured.process("<p>x</p>"));

        // Tag edges move to whole tokens: the split price and the spaces leave or join the tag.
        assertEquals("price <b>12.50</b> now", new TagCorrectionPreprocessor().process("price 12<b>.50</b> now"));
        assertEquals("a <b>x</b> b", new TagCorrectionPreprocessor().process("a<b> x </b>b"));
    }

    @Test
    void oddRegexReplacementListIsRejected() {
        // An anonymous subclass supplies three items, which cannot form whole pairs, while the map
        // variant returns null. The failure is expected from process, not from construction.
        IPreprocessor odd = new BaseRegexPreprocessor() {
            @Override
            protected Collection<String> getRegexpReplacements() {
                return List.of("a", "b", "c");
            }

            @Override
            protected Map<String, String> getRegexpReplacement() {
                return null;
            }
        };
        assertThrows(SdkException.class, () -> odd.process("abc"));
    }
}
