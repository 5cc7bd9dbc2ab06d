/*
 * Checks the string-similarity measures used to compare field values read by OCR.
 * SimilarityUtilities picks a measure by SimilarityType. Each stringsimilarity class compares one
 * kind of field. The edit-distance, q-gram, LCS and tf-idf classes give scores from 0 to 1, where
 * 1 means equal.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.vds.nlp.similarity.impl.DamerauLevenshtein;
import com.dorsadex.vds.nlp.similarity.impl.Levenshtein;
import com.dorsadex.vds.nlp.similarity.impl.LongestCommonSubsequence;
import com.dorsadex.vds.nlp.similarity.impl.QGram;
import com.dorsadex.vds.nlp.similarity.impl.tfidf.SoftTfIdf;

import org.junit.jupiter.api.Test;

import stringsimilarity.AmountOcr;
import stringsimilarity.FuzzyAddress;
import stringsimilarity.InvoiceDateOcr;
import stringsimilarity.InvoiceNumberOcr;
import stringsimilarity.SupplierNameOcr;
import utils.SimilarityUtilities.SimilarityType;

class SimilarityUtilitiesTest {

    @Test
    void everySimilarityTypeScoresEqualAboveDifferentStrings() {
        // Every type must give exactly 1 for equal strings and a finite score in range for near
        // ones, so any new enum constant is held to the same rule by this loop.
        for (SimilarityType type : SimilarityType.values()) {
            double same = SimilarityUtilities.getSimilarityScore("Invoice 12345", "Invoice 12345", type);
            double near = SimilarityUtilities.getSimilarityScore("Invoice 12345", "Invoce 12354", type);
            assertEquals(1.0, same, 1e-9, type.name());
            assertTrue(near >= 0 && near <= 1 && !Double.isNaN(near), type + " gave " + near);
        }
        // Levenshtein must rank a small typo above an unrelated string.
        assertTrue(SimilarityUtilities.getSimilarityScore("Invoice 12345", "Invoce 12354", SimilarityType.Levenshtein)
                > SimilarityUtilities.getSimilarityScore("Invoice 12345", "zzqx", SimilarityType.Levenshtein));
    }

    @Test
    void ocrFieldComparersTellSimilarFromDissimilarValues() {
        // The space used as a thousands separator is ignored, so the two amounts score as equal.
        assertEquals(1.0, new AmountOcr().similarity("1 234.50", "1234.50"), 1e-9);
        assertTrue(new AmountOcr().similarity("1234.50", "98.10") < 0.5);

        FuzzyAddress address = new FuzzyAddress();
        double sameAddress = address.similarity("123 Main Street, Springfield, IL 62704", "123 Main St, Springfield IL 62704");
        double otherAddress = address.similarity("123 Main Street, Springfield, IL 62704", "9 Elm Road, Boston MA 02115");
        assertTrue(sameAddress > 0.9 && otherAddress < 0.5, sameAddress + " / " + otherAddress);

        // Dates are read in several formats and scored all or nothing: the same day gives 1, and
        // another day or an unreadable value gives 0. Here 3/05/2021 is read month first, as March
        // 5.
        assertEquals(1.0, new InvoiceDateOcr().similarity("05-Mar-2021", "3/05/2021"), 1e-9);
        assertEquals(0.0, new InvoiceDateOcr().similarity("05-Mar-2021", "7/19/2018"), 1e-9);
        assertEquals(1.0, new InvoiceDateOcr().similarity("2021-03-05", "3/05/2021"), 1e-9);
        assertEquals(0.0, new InvoiceDateOcr().similarity("n/a", "3/05/2021"), 1e-9);

        // A "No." prefix and leading zeros cost little, while wholly different digits give 0.
        // Doubled spaces in a supplier name cost nothing.
        assertTrue(new InvoiceNumberOcr().similarity("No. 0012345", "12345") > 0.9);
        assertEquals(0.0, new InvoiceNumberOcr().similarity("INV 12345", "98765"), 1e-9);

        assertEquals(1.0, new SupplierNameOcr().similarity("ACME Corp", "ACME  Corp"), 1e-9);
    }

    @Test
    void amountStepsRunFromLeastToMostLossy() {
        AmountOcr amount = new AmountOcr();
        // Null against an empty value is 0, and a value against null is 1. Each normalising step
        // that makes the strings equal costs a little more than the last: a letter O for a zero
        // 0.01, a currency sign 0.02, a trailing .00 0.03, a thousands dot 0.04. 12 against 1234
        // gives 0.25, and unrelated digits give 1.
        assertEquals(0.0, amount.distance(null, ""));
        assertEquals(1.0, amount.distance("12", null));
        assertEquals(0.01, amount.distance("1O5", "105"));
        assertEquals(0.02, amount.distance("$105", "105"));
        assertEquals(0.03, amount.distance("12.00", "12"));
        assertEquals(0.04, amount.distance("1.200", "1200"));
        assertEquals(0.25, amount.distance("12", "1234"));
        assertEquals(1.0, amount.distance("1234", "9876"));
    }

    @Test
    void editDistanceSimilaritiesAreNormalisedToOne() {
        // kitten to sitting takes 3 edits over the longer length 7. Damerau counts the swap ab to
        // ba as one edit over length 2.
        assertEquals(1 - 3.0 / 7, new Levenshtein().similarity("kitten", "sitting"), 1e-9);
        assertEquals(1 - 1.0 / 2, new DamerauLevenshtein().similarity("ab", "ba"), 1e-9);
        assertEquals(1.0, new Levenshtein().similarity("", ""));
        assertEquals(1.0, new QGram().similarity("", ""));
        // Strings with no shared q-gram score 0, and two empty strings score 1, as they do for
        // Levenshtein.
        assertEquals(0.0, new QGram().similarity("abcd", "wxyz"), 1e-9);

        LongestCommonSubsequence lcs = new LongestCommonSubsequence();
        // OCR comparers rely on the raw distance |a| + |b| - 2 * LCS and on the LCS length
        assertEquals(4.0, lcs.distance("AGCAT", "GAC"));
        assertEquals(2, lcs.length("AGCAT", "GAC"));
        // Similarity divides the raw distance by the sum of lengths: 1 - 4 / (5 + 3).
        assertEquals(1 - 4.0 / 8, lcs.similarity("AGCAT", "GAC"), 1e-9);
        assertEquals(1.0, lcs.similarity("", ""));
    }

    @Test
    void softTfIdfScoresAfterOneDocumentTrainingAndNeverGivesNaN() {
        SoftTfIdf tfIdf = new SoftTfIdf();
        // Before any training, case alone does not lower the score.
        assertEquals(1.0, tfIdf.similarity("Main Street", "main street"), 1e-9);

        // train takes the text of a single document.
        tfIdf.train("main street springfield" + "main st springfield");
        double score = tfIdf.similarity("main street springfield", "main streat springfeld");
        // Misspelt tokens still count through soft matching, keeping the score above 0.5. Texts
        // with no token in common give 0, as an empty text does, and punctuation-only input must
        // not give NaN.
        assertTrue(score > 0.5 && score <= 1, "score " + score);
        assertEquals(0.0, tfIdf.similarity("main street", "oak avenue"), 1e-9);
        assertEquals(0.0, tfIdf.similarity("", "main street"));
        assertFalse(Double.isNaN(tfIdf.similarity("!!", "??")));
    }
}
