/*
 * Finds IBAN candidates with a regular expression that starts with any ISO 3166-1 alpha-2 country
 * code and continues with a loose alphanumeric body that may contain spaces. Each match is then
 * checked: a fully valid IBAN is recorded under the annotator's mention type, one that only has a
 * valid length is recorded as iban_broken, and any other match produces no element.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner;

import com.dorsadex.nlp.uima.util.IbanUtils;
import com.dorsadex.nlp.uima.util.Iso31661;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.annotator.PatternType;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseNerAnnotator;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseRegexNerAnnotator;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class IbanNerAnnotator extends BaseRegexNerAnnotator {

    public static final String MENTION_TYPE = "iban";
    public static final String MENTION_TYPE_BROKEN = "iban_broken";

    public IbanNerAnnotator() {
        this(MENTION_TYPE);
    }

    public IbanNerAnnotator(String mentionType) {
        super(mentionType);
        // All alpha-2 codes are joined with '|' into one non-capturing group, so any two-letter
        // country code can start a match.
        final String countries = "(?:" + StringUtils.join(Iso31661.getAlpha2Codes(), "|") + ")"; //alternation of all country codes
        // The body repeats runs of alphanumerics, each optionally preceded by up to two
        // space-separated groups of 2–4 letters, so space-grouped forms such as 'GB82 WEST 1234
        // 5698' are caught as one match.
        final String body = "(?:(?: *[a-zA-Z]{2,4}){0,2} *[a-zA-Z\\d]+)+"; //body itself
        final String iban = "(?:" + countries + ")" + body; //IBAN is composed of a country code and then body
        regex = "(?m)\\b(" + iban + ")\\b";
        useWholeMatch = false;
        patternType = PatternType.RE2J;
    }

    private static final Pattern MULTIPLE_SPACE_PATTERN = Pattern.compile("\\s+");

    @Override
    protected void createElement(Document cas, BaseNerAnnotator.ElementDTO match, String type) {
        // Whitespace is removed before validation so that spaced and compact forms are judged
        // alike; the element keeps the original matched text and span.
        final String text = MULTIPLE_SPACE_PATTERN.matcher(match.getText()).replaceAll("");
        if (IbanUtils.validateIBAN(text)) {
            super.createElement(cas, match, type);
        } else if (IbanUtils.validateIBANlength(text)) {
            super.createElement(cas, match, MENTION_TYPE_BROKEN);
        }
    }

    @Override
    public IbanNerAnnotator setUseWholeMatch(boolean useWholeMatch) {
        return (IbanNerAnnotator) super.setUseWholeMatch(useWholeMatch);
    }

    @Override
    public IbanNerAnnotator setMandatorySearch(boolean mandatorySearch) {
        return (IbanNerAnnotator) super.setMandatorySearch(mandatorySearch);
    }

}
