/*
 * Tests the annotator jobs from start to finish. Each test builds a document from plain text,
 * sometimes with layout descriptors, and passes annotators to the shared annotate helper. The
 * helper orders them by dependency, runs every init hook and then lets each annotator process the
 * same document. Results are read back as lists of "type:text" entity strings, token texts or
 * layout block texts. Expected lists therefore fix both which spans are tagged and the order in
 * which the document returns them.
 */
package com.dorsadex.vds.nlp.uima.annotator;

import com.dorsadex.document.AutoMLIeDocument;
import com.dorsadex.nlp.uima.annotator.AnnotatorSorter;
import com.dorsadex.vds.nlp.uima.annotator.ner.AddressNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.BaseDictionaryNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.CountryCodeNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.DateNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.DateNerAnnotator2;
import com.dorsadex.vds.nlp.uima.annotator.ner.IbanNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.OperationHoursNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.PersonFirstNameNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.PersonLastNameNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.PersonTitleNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.PhoneNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.StreetNameRegexNerAnnotator2;
import com.dorsadex.vds.nlp.uima.annotator.ner.SwiftCodeNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.TimeNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.TimeRangeNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.YearNerAnnotator;
import com.dorsadex.vds.nlp.uima.annotator.ner.provider.CountryKeywordDataProvider;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.LayoutBlock;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Page;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.EntityBoundaryAnnotator;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.TokenAnnotator;
import com.dorsadex.vds.sdk.nlp.component.dictionary.DictionaryProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The annotator jobs, run as a host runs them: sorted by {@link AnnotatorSorter}, started through
 * {@link LifecycleEventExecutor}, then {@code process}.
 */
class AnnotatorJobsTest {

    /**
     * Casts each annotator to Annotator<Document> without a check, then sorts the list so
     * producers run before their consumers. It initialises every annotator before any of them
     * processes. A failing init, such as an empty dictionary, throws straight out of this helper,
     * and the assertThrows tests rely on that.
     */
    private static Document annotate(String text, List<Element.ElementDescriptor> descriptors, Annotator<?>... annotators) {
        Document document = new AutoMLIeDocument.Builder().id("doc").text(text).descriptors(descriptors).build();
        List<Annotator<Document>> list = new ArrayList<>();
        for (Annotator<?> annotator : annotators) {
            list.add((Annotator<Document>) annotator);
        }
        // Because of this sort, the order in which a test lists annotators does not decide the run
        // order.
        List<Annotator<Document>> sorted = new AnnotatorSorter<>(list).sort();
        // Every annotator gets its own empty parameter map, so only defaults and constructor
        // arguments shape its behaviour.
        sorted.forEach(annotator -> LifecycleEventExecutor.getInstance().executeInit(annotator, new HashMap<>()));
        sorted.forEach(annotator -> annotator.process(document));
        return document;
    }

    /**
     * A null descriptor list means the document starts with text only, and every element comes
     * from the annotators.
     */
    private static Document annotate(String text, Annotator<?>... annotators) {
        return annotate(text, null, annotators);
    }

    /** "type:text" of every named entity, in document order */
    private static List<String> entities(Document document) {
        return document.findAll(NamedEntity.class).stream()
                .map(e -> e.getType() + ":" + e.getText())
                .collect(Collectors.toList());
    }

    private static DictionaryProvider<String> dictionary(String... words) {
        // Builds a new set on each call, so duplicate words collapse. Calling it with no words
        // gives an empty set, which emptyDictionaryFailsInit uses.
        return () -> new HashSet<>(Arrays.asList(words));
    }

    @Test
    void tokenizesDocument() {
        // Whitespace is dropped, and "$1,200" splits into the sign, the digit groups and the comma
        // as separate tokens.
        Document document = annotate("Pay $1,200 now.", new TokenAnnotator());

        assertEquals(Arrays.asList("Pay", "$", "1", ",", "200", "now", "."),
                document.findAll(Token.class).stream().map(Element::getText).collect(Collectors.toList()));
    }

    @Test
    void tagsDates() {
        // Both the month-name form and the numeric m/d/y form are tagged, and the sentence's
        // closing period is left out of the entity.
        assertEquals(Arrays.asList("date:April 10, 2018", "date:03/15/2019"),
                entities(annotate("Invoice date: April 10, 2018. Paid on 03/15/2019.", new DateNerAnnotator("date"))));
        // The second date annotator takes day-month-year, month-day with no year, and a bare
        // month/year.
        assertEquals(Arrays.asList("date:10 April 2018", "date:April 10", "date:10/2018"),
                entities(annotate("Shipped 10 April 2018, due April 10 and 10/2018.", new DateNerAnnotator2("date"))));
    }

    @Test
    void tagsYearsTimesRangesAndOpeningHours() {
        // Only 1999 and 2005 come back, so five-digit numbers, 1000 and the zero-led 0999 are all
        // rejected as years.
        assertEquals(Arrays.asList("year:1999", "year:2005"),
                entities(annotate("Founded in 1999, renewed 2005, code 12345, 1000 and 0999.", new YearNerAnnotator("year"))));
        // Entities from different annotators may overlap and all stay. The range "9:00-17:00" is
        // followed by its two inner times, and "9am" and "5pm" are tagged only inside the hours
        // span.
        assertEquals(Arrays.asList("time:9:30 am", "time:17:45", "hours:9am - 5pm. Mon-Fri", "range:9:00-17:00",
                        "time:9:00", "time:17:00"),
                entities(annotate("Open at 9:30 am, closes 17:45. Hours 9am - 5pm. Mon-Fri 9:00-17:00",
                        new TimeNerAnnotator("time"), new TimeRangeNerAnnotator("range"), new OperationHoursNerAnnotator("hours"))));
    }

    @Test
    void tagsPhoneFaxAndTollFreeNumbers() {
        // The annotator is built with "phone", yet it picks the type from the text. "Tel:" gives
        // phone and "Fax:" gives fax, while an 800 number is tagged toll_free_phone even after
        // "Fax".
        assertEquals(Arrays.asList("phone:212-555-1234", "fax:212-555-9876", "toll_free_phone:800-555-0199"),
                entities(annotate("Tel: 212-555-1234\nFax: 212-555-9876\nFax 800-555-0199", new PhoneNerAnnotator("phone"))));
    }

    @Test
    void faxPrefixIsFoundInFirstWordAndPhonePrefixStopsIt() {
        // Digits split by spaces are still taken as one number, and the fax label works with no
        // colon.
        assertEquals(Arrays.asList("fax:212 555 1234"), entities(annotate("Fax 212 555 1234", new PhoneNerAnnotator("phone"))));
        // A phone label between the fax label and the number wins, so the result is phone, not
        // fax.
        assertEquals(Arrays.asList("phone:212-555-1234"),
                entities(annotate("Fax Telephone: 212-555-1234", new PhoneNerAnnotator("phone"))));
    }

    @Test
    void tagsIbansSwiftCodesAndCountries() {
        // The country code pattern matches two- or three-letter capital words. Inside "DE89" or
        // "GB82" there is no word boundary, so those letters never match. The last argument false
        // makes the dictionary match ignore case, as the second assertion in
        // tagsDictionaryKeywords shows.
        Document document = annotate("IBAN: DE89 3704 0044 0532 0130 00\nOld: GB82 WEST 1234 5698 7654 34\n"
                        + "SWIFT: DEUTDEFF500\nTRANSFER\nCountry DE, DEU, XX in Germany",
                new EntityBoundaryAnnotator(), new IbanNerAnnotator(), new SwiftCodeNerAnnotator(),
                new CountryCodeNerAnnotator("code", "\\b([A-Z]{2,3})\\b"),
                new BaseDictionaryNerAnnotator("country", new CountryKeywordDataProvider(), false));

        // The second IBAN is kept but typed iban_broken. "XX" matches the code pattern yet is not
        // kept, and "TRANSFER" on its own line is not taken as a SWIFT code.
        assertEquals(Arrays.asList("iban:DE89 3704 0044 0532 0130 00", "iban_broken:GB82 WEST 1234 5698 7654 34",
                "swiftCodeRegex:DEUTDEFF500", "code:DE", "code:DEU", "country:Germany"), entities(document));
    }

    @Test
    void swiftCodesNeedEntityBoundaries() {
        // The sorter does not add a missing dependency, so the SWIFT annotator fails with an
        // SdkException that names the absent boundary annotator.
        SdkException e = assertThrows(SdkException.class, () -> annotate("SWIFT: DEUTDEFF500", new SwiftCodeNerAnnotator()));
        assertTrue(e.getMessage().contains("EntityBoundaryAnnotator is missing"));
    }

    @Test
    void tagsAddressesAndStreetNames() {
        // The company line "Acme Inc" stays outside every entity.
        Document document = annotate("Acme Inc\n123 Main Street\nSpringfield, IL 62704\nPO Box 77\n45 Ocean Ave",
                new EntityBoundaryAnnotator(), new AddressNerAnnotator("address"), new StreetNameRegexNerAnnotator2("street"));

        // The address spans two lines with the newline inside it. The first street match also ends
        // with a newline, but the last one, at the end of the text, does not. "PO Box 77" counts
        // as a street.
        assertEquals(Arrays.asList("address:123 Main Street\nSpringfield, IL 62704", "street:123 Main Street\n",
                "street:PO Box 77", "street:45 Ocean Ave"), entities(document));
    }

    @Test
    void tagsPersonNamesAndTitles() {
        // The first dictionary of each annotator holds words to exclude and the second holds names
        // to find. "THE" is in the last-name dictionary but is also excluded, so "The" is not
        // tagged. Upper-case entries match mixed-case text.
        Document document = annotate("Dear Mr John Smith, mary Brown and The team",
                new EntityBoundaryAnnotator(),
                new PersonFirstNameNerAnnotator("first", dictionary("THE"), dictionary("JOHN", "MARY")),
                new PersonLastNameNerAnnotator("last", dictionary("THE"), dictionary("SMITH", "BROWN", "THE")),
                new PersonTitleNerAnnotator("title", dictionary(), dictionary("MR")));

        // Lower-case "mary" is not tagged as a first name, while "Brown" after it is still tagged
        // as a last name.
        assertEquals(Arrays.asList("title:Mr", "first:John", "last:Smith", "last:Brown"), entities(document));
    }

    @Test
    void tagsDictionaryKeywords() {
        // The two-argument form matches with case. The longer "Acme Inc" wins at the start, and
        // "acme" is skipped. "Acmeware" is not matched inside the word, while "(Acme)" matches
        // inside the brackets.
        Document document = annotate("Acme Inc. and acme, not Acmeware (Acme)",
                new BaseDictionaryNerAnnotator("company", dictionary("Acme", "Acme Inc")));

        assertEquals(Arrays.asList("company:Acme Inc", "company:Acme"), entities(document));
        // With case ignored, the upper-case entry "ACME" tags both spellings, each keeping its own
        // text.
        assertEquals(Arrays.asList("company:Acme", "company:acme"),
                entities(annotate("Acme and acme", new BaseDictionaryNerAnnotator("company", dictionary("ACME"), false))));
    }

    @Test
    void emptyDictionaryFailsInit() {
        // Init rejects an empty dictionary, and the error message names the annotator's type.
        SdkException e = assertThrows(SdkException.class,
                () -> annotate("text", new BaseDictionaryNerAnnotator("company", dictionary())));
        assertTrue(e.getMessage().contains("company"));
    }

    @Test
    void mergesOcrTextBlocksOnOneLine() {
        // The text ends in two spaces, which the fourth block covers and the zero-length fifth
        // block sits after.
        String text = "Total: 100 EUR\nNotes  ";
        // The helper's arguments are begin, end, top, left and right. The first three blocks have
        // tops 10, 11 and 12 and sit side by side, so they count as one line. "Notes" sits lower
        // at 50, and the fifth block is empty.
        List<Element.ElementDescriptor> descriptors = Arrays.asList(
                Page.descriptor().setBegin(0).setEnd(text.length()),
                block(0, 6, 10, 0, 50), block(6, 10, 11, 60, 90), block(10, 14, 12, 100, 130),
                block(15, 22, 50, 0, 60), block(22, 22, 80, 200, 210));

        Document document = annotate(text, descriptors, new OcrTextBlockAnnotator());

        List<LayoutBlock> blocks = document.findAll(LayoutBlock.class);
        // The merged block "Total: 100 EUR" takes the place of "Total:", while "100" and "EUR"
        // remain as blocks of their own. The listed texts lack the spaces at the edges of their
        // ranges, and the empty block does not appear.
        assertEquals(Arrays.asList("Total: 100 EUR", "100", "EUR", "Notes"),
                blocks.stream().map(Element::getText).collect(Collectors.toList()));
        // The merged block takes the smallest left (0), the largest right (130) and top 10. Its
        // bottom is 30, the first block's, even though the third block reaches 32.
        assertEquals(Arrays.asList(0, 130, 10, 30), Arrays.asList(blocks.get(0).getLeftPosition(),
                blocks.get(0).getRightPosition(), blocks.get(0).getTopPosition(), blocks.get(0).getBottomPosition()));
    }

    /**
     * Every block is fixed at 20 high, so its bottom is always top plus 20.
     */
    private static LayoutBlock.Descriptor block(int begin, int end, int top, int left, int right) {
        return LayoutBlock.descriptor().setBegin(begin).setEnd(end).setTop(top).setBottom(top + 20).setLeft(left).setRight(right);
    }
}
