/*
 * Runs seven settlement-instruction extractors over one text through a single CombinedExtractor,
 * two of them ExclusiveExtractors that each wrap a pair. Every AccNum that the combined extract
 * call returns is printed in the order it comes back.
 */
package com.dorsadex.examples.nlp005;

import com.dorsadex.nlp.ssi.AccNum;
import com.dorsadex.nlp.ssi.AccountExtractor;
import com.dorsadex.nlp.ssi.BanknameExtractor;
import com.dorsadex.nlp.ssi.CityExtractor;
import com.dorsadex.nlp.ssi.CombinedExtractor;
import com.dorsadex.nlp.ssi.CountryExtractor;
import com.dorsadex.nlp.ssi.CurrencyExtractor;
import com.dorsadex.nlp.ssi.ExclusiveExtractor;
import com.dorsadex.nlp.ssi.Extractor;
import com.dorsadex.nlp.ssi.FuzzyCountryExtractor;
import com.dorsadex.nlp.ssi.IBANExtractor;
import com.dorsadex.nlp.ssi.SwiftCandidateExtractor;
import com.dorsadex.nlp.ssi.SwiftExtractor;

/**
 * Host for 005_nlp: extracts every settlement-instruction entity from one text (or the first argument)
 * with the extractors the SSI annotator combines, and prints tag, span, confidence and value.
 */
public class SettlementInstructionExample {

    public static void main(String[] args) {
        // Only the first argument is read. Without one, a default text is used that includes a
        // currency, a bank, a city, a country, a SWIFT code, an IBAN and an account number.
        String text = args.length > 0 ? args[0]
                : "Pay USD to Deutsche Bank AG, Taunusanlage 12, Frankfurt am Main, Germany, SWIFT DEUTDEFF, "
                        + "IBAN DE89 3704 0044 0532 0130 00, account no: 123 456 789";
        Extractor extractor = new CombinedExtractor(
                new CurrencyExtractor(),
                new ExclusiveExtractor(new SwiftExtractor(), new SwiftCandidateExtractor()),
                new ExclusiveExtractor(new CountryExtractor(), new FuzzyCountryExtractor()),
                new CityExtractor(),
                new BanknameExtractor(),
                new IBANExtractor(),
                new AccountExtractor());
        System.out.println(text);
        for (AccNum found : extractor.extract(text)) {
            // The tag is left-aligned in 20 columns, the span is printed between [ and ), and the
            // integer confidence is right-aligned in 3 columns. A hit from 4 to 7 with confidence
            // 95 prints as [4,7)  95.
            System.out.printf("%-20s [%d,%d) %3d %s%n", found.getAccNumAttr().getTag(), found.getStart(), found.getEnd(),
                    found.getConfidence(), found.getAccNum());
        }
    }
}
