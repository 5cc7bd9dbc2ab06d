/*
 * Matches street addresses and P.O. boxes with one regex that combines abbreviations from column 1
 * of Road.csv with the street-name dictionary passed to the base annotator.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner;

import com.dorsadex.vds.nlp.uima.resource.ClassPathResource;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.nlp.component.dictionary.CsvDictionaryKeywordProvider;
import com.dorsadex.vds.sdk.nlp.component.dictionary.KeywordActionType;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class StreetNameRegexNerAnnotator2 extends BaseDictionaryNerAnnotator {

    private static final String DICTIONARY_ROAD_CSV = "/dictionary/Road.csv";
    protected Set<String> abbreviations;

    public StreetNameRegexNerAnnotator2(final String mentionType) {
        super(mentionType, new CsvDictionaryKeywordProvider(ClassPathResource.from(DICTIONARY_ROAD_CSV)));
    }

    @OnInit
    @Override
    public void initialize() {

        // Abbreviations are collected twice from column 1, once as read and once with the
        // CAPITALIZE action applied, and both results are merged into one set.
        abbreviations = new CsvDictionaryKeywordProvider(ClassPathResource.from(DICTIONARY_ROAD_CSV))
                .setCsvColumnsToCollect(1)
                .getDictionary();
        abbreviations.addAll(new CsvDictionaryKeywordProvider(ClassPathResource.from(DICTIONARY_ROAD_CSV))
                .setCsvColumnsToCollect(1)
                .setColumnsToModify(KeywordActionType.CAPITALIZE, 1)
                .getDictionary());

        // abbreviations is filled before delegating to the base initialization so that it is ready
        // whenever buildRegex reads it.
        super.initialize();
    }


    @Override
    protected String buildRegex(final Set<String> streetNamesDictionary) {
        // Longest first, so in the alternation a full abbreviation is tried before any shorter one
        // that is its prefix.
        final Comparator<String> comparator = (str1, str2) -> Integer.compare(str2.length(), str1.length());
        abbreviations.add("BLDG");
        final List<String> sorted = abbreviations.stream().filter(StringUtils::isNotBlank).sorted(comparator).map(
                Pattern::quote).collect(Collectors.toList());
        streetNamesDictionary.add("Building");

        // The P.O. box branch captures up to six digits in group PO. The street branch needs a
        // house number, one to five capitalized words, then an abbreviation or dictionary term,
        // with an optional suite, room or floor suffix, e.g. "12 Oak BLDG".
        return "\\b"
                + "(P\\.?\\s*O\\.?\\s*(?:(?i)Box)?[ ]{0,2}(?<PO>\\d{1,6}))"
                + "|"
                + "\\b(?:\\d+\\s*(?:[A-Z](?:\\w)*\\s+){1,5}(?:(?:"
                + StringUtils.join(sorted, "|") + ")|(?i:" + buildTokenSpaceRegex(streetNamesDictionary) + "))"
                + "(?:\\s|\\b|$)(?i:(?:suite|ste|no|room|floor|fl)\\s*\\d*-?[\\dA-Z]*)?)\\b";
    }

}
