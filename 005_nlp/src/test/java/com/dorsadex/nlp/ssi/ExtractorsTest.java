/*
 * Checks the ssi extractors, which return AccNum hits with their text, start and end offsets and a
 * confidence. Swift, currency, country, city, bank name, IBAN and account extractors are tested
 * one by one. ExclusiveExtractor and CombinedExtractor are compared on overlapping hits. Account
 * rules are parsed from a CSV row.
 */
package com.dorsadex.nlp.ssi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.junit.jupiter.api.Test;

import com.dorsadex.nlp.CSVReaderAccountExtractorRule;

class ExtractorsTest {

    /** Each hit as "text[start,end] confidence", in the extractor's order. */
    static String hits(List<AccNum> found) {
        // A null result stays null, matching the account extractor's "nothing found", while an
        // empty list becomes "".
        return found == null ? null : found.stream()
                .map(a -> a.getAccNum() + "[" + a.getStart() + "," + a.getEnd() + "] " + a.getConfidence())
                .collect(Collectors.joining("; "));
    }

    @Test
    void currencies() {
        assertEquals("USD[4,7] 100", hits(new CurrencyExtractor().extract("Pay USD to the beneficiary")));
        // Hits are not sorted by position: "US D" at 22, with confidence 0, comes before "dollar"
        // and "Euro".
        assertEquals("US D[22,26] 0; dollar[3,9] 100; Euro[16,20] 100",
                hits(new CurrencyExtractor().extract("10 dollar and 5 Euro; US D")));
        // Lower-case "usd" gives no hit at all.
        assertEquals("", hits(new CurrencyExtractor().extract("usd")));
    }

    @Test
    void swiftCodesAndCandidates() {
        // A labelled 8-character code scores 100, a bare 11-character code 90 and a bare 8-letter
        // word 80.
        assertEquals("DEUTDEFF[7,15] 100", hits(new SwiftExtractor().extract("SWIFT: DEUTDEFF")));
        assertEquals("ABCDDEFFXXX[0,11] 90", hits(new SwiftExtractor().extract("ABCDDEFFXXX")));
        assertEquals("BARCLAYS[0,8] 80", hits(new SwiftExtractor().extract("BARCLAYS")));
        assertEquals("ABCDEFGHXXX[0,11] 100", hits(new SwiftCandidateExtractor().extract("ABCDEFGHXXX")));
        // The candidate extractor takes 11 characters but rejects 10.
        assertEquals("", hits(new SwiftCandidateExtractor().extract("ABCDEFGXXX")));
    }

    @Test
    void countriesExactThenFuzzy() {
        // The exact country match scores 100, and misspellings found by the fuzzy extractor score
        // 66 in either case.
        Extractor countries = new ExclusiveExtractor(new CountryExtractor(), new FuzzyCountryExtractor());
        assertEquals("United States[65,78] 100", hits(countries.extract(
                "Payment to Bank of America, 100 N Tryon St, Charlotte, NC 28255, United States")));
        assertEquals("GERMENY[0,7] 66", hits(countries.extract("GERMENY")));
        assertEquals("Germeny[0,7] 66", hits(countries.extract("Germeny")));
    }

    @Test
    void citiesBanksAndIbans() {
        // A city name of several words is matched whole, while "Mexico" alone gives no city hit.
        assertEquals("Frankfurt am Main[17,34] 100",
                hits(new CityExtractor().extract("Taunusanlage 12, Frankfurt am Main, Germany")));
        assertEquals("", hits(new CityExtractor().extract("Mexico")));
        assertEquals("JPMorgan Chase Bank N.A.[0,24] 100",
                hits(new BanknameExtractor().extract("JPMorgan Chase Bank N.A.")));
        assertEquals("BARCLAYS BANK PLC[0,17] 100", hits(new BanknameExtractor().extract("BARCLAYS BANK PLC")));
        assertEquals("GB29 NWBK 6016 1331 9268 19[5,32] 100",
                hits(new IBANExtractor().extract("IBAN GB29 NWBK 6016 1331 9268 19")));
        // Changing only the check digits from 29 to 28 gives no hit.
        assertEquals("", hits(new IBANExtractor().extract("IBAN GB28 NWBK 6016 1331 9268 19")));
    }

    @Test
    void accountNumbersFollowTheirRules() {
        AccountExtractor accounts = new AccountExtractor();
        // Digits split by spaces are joined into one value, while the span 12 to 23 still covers
        // the spaces.
        assertEquals("123456789[12,23] 90", hits(accounts.extract("account no: 123 456 789")));
        // the context is cut from the preprocessed text, where the IBAN's spaces are gone
        assertEquals("4455667788[46,56] 90", hits(accounts.extract("IBAN GB29 NWBK 6016 1331 9268 19, account no: 4455667788")));
        // Digits with no account label give null, and so does the all-zero number below.
        assertNull(accounts.extract("Phone 123456789"));
        assertNull(accounts.extract("account no: 00000000"));
    }

    @Test
    void csvRuleSettersTakeEffect() throws Exception {
        // The columns follow the header. The "${1}${2}" template joins the two groups and drops
        // the dot, and an empty confidence becomes 0. GroupNum 1 narrows the span to the first
        // group. A right-context pattern keeps only the number followed by USD.
        assertEquals("123456789[4,14] 0", hits(rule("\"([0-9]{3})[.]([0-9]{6})\",,,,,${1}${2}").run("acc 123.456789 x")));
        assertEquals("123456789[4,13] 0", hits(rule("\"ACC ([0-9]{6,})\",,,,,1").run("ACC 123456789 x")));
        assertEquals("123456789[0,9] 0", hits(rule("\"[0-9]{6,}\",,,,(EUR|USD),0").run("123456789 USD and 987654321 GBP")));
    }

    private static AccountExtractorRule rule(String row) throws Exception {
        // RFC4180 with its first row as the header lets the rule reader look up columns by name.
        CSVRecord record = CSVFormat.RFC4180.withHeader().parse(new StringReader(
                "MatchRE,Preproccesing,Confidence,LeftContext,RightContext,GroupNum\n" + row + "\n")).iterator().next();
        return CSVReaderAccountExtractorRule.readFromCSV(record);
    }

    @Test
    void absentDataFileIsAnIOExceptionThatOptionalLoadersIgnore() {
        // An absent resource raises FileNotFoundException instead of returning a null stream.
        assertThrows(FileNotFoundException.class, () -> Utils.getResourceAsStream("/Absent.csv"));
    }

    @Test
    void combinedKeepsOverlapsAcrossTypes() {
        Extractor combined = new CombinedExtractor(new SwiftExtractor(), new BanknameExtractor());
        // The combined extractor keeps both overlapping hits, the SWIFT-shaped word and the full
        // bank name.
        assertEquals("BARCLAYS[0,8] 80; BARCLAYS BANK PLC[0,17] 100", hits(combined.extract("BARCLAYS BANK PLC")));
        Extractor exclusive = new ExclusiveExtractor(new SwiftExtractor(), new BanknameExtractor());
        // The exclusive extractor keeps only the first extractor's hit.
        assertEquals("BARCLAYS[0,8] 80", hits(exclusive.extract("BARCLAYS BANK PLC")));
    }
}
