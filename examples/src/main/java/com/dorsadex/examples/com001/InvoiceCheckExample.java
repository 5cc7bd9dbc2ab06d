/*
 * Runs three checks on invoice values and prints each result. It scores how alike two amount
 * strings are, validates an IBAN's format and length, and builds three evaluated fields. These are
 * handed to TagsStatistics, which prints per-tag figures.
 */
package com.dorsadex.examples.com001;

import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;
import com.dorsadex.nlp.uima.util.IbanUtils;
import com.dorsadex.nlp.uima.util.TagsStatistics;

import java.util.Arrays;
import java.util.List;

import utils.SimilarityUtilities;
import utils.SimilarityUtilities.SimilarityType;

/**
 * Host for 001_com: compares two OCR'd invoice values, validates an IBAN and prints the per-tag
 * statistics of a few evaluated fields.
 * Arguments (all optional): VALUE1 VALUE2 IBAN.
 */
public class InvoiceCheckExample {

    public static void main(String[] args) {
        // Each argument is optional and falls back to the default shown when it is missing.
        String value1 = args.length > 0 ? args[0] : "1,234.00";
        String value2 = args.length > 1 ? args[1] : "1234";
        String iban = args.length > 2 ? args[2] : "DE89370400440532013000";

        // FuzzyAmount compares the two strings as amounts. The score is printed to two decimals
        // and reused for the first field below.
        double amountScore = SimilarityUtilities.getSimilarityScore(value1, value2, SimilarityType.FuzzyAmount);
        System.out.printf("FuzzyAmount(\"%s\", \"%s\") = %.2f%n", value1, value2, amountScore);

        // Full validation and the length-only check are reported separately.
        System.out.printf("IBAN %s valid: %s (length %s)%n", iban, IbanUtils.validateIBAN(iban),
                IbanUtils.validateIBANlength(iban) ? "ok" : "wrong");

        // First a TOTAL matched by its gold value with the computed score, then a TOTAL whose gold
        // tag is "O" with no gold value, then an IBAN matched with itself.
        List<EvaluationFieldResult> results = Arrays.asList(
                new EvaluationFieldResult().setName("invoice-1").setExtracted("TOTAL").setExtractedValue(value1)
                        .setGold("TOTAL").setGoldValue(value2).setScores("TOTAL", amountScore),
                new EvaluationFieldResult().setName("invoice-2").setExtracted("TOTAL").setExtractedValue("99.00")
                        .setGold("O").setScores("TOTAL", 0.35),
                new EvaluationFieldResult().setName("invoice-3").setExtracted("IBAN").setExtractedValue(iban)
                        .setGold("IBAN").setGoldValue(iban).setScores("IBAN", 0.97));
        // TagsStatistics groups the results by tag and formats the totals as one string.
        System.out.print(new TagsStatistics(results).getStatisticsAsString());
    }
}
