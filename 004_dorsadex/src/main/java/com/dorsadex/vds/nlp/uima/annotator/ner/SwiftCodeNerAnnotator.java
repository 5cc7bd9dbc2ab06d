/*
 * Finds SWIFT-style bank codes with an RE2J regex and drops any match whose text appears in a
 * blacklist file. The regex accepts either a compact 8- or 11-character code bounded by whitespace
 * or the text edges, or a whole line made of three two-letter groups, a two-character group and an
 * optional three-character group, with spacing allowed between them. Blacklist filtering happens
 * in createElement, after the base regex search has produced each match.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner;

import com.google.common.collect.Sets;
import com.dorsadex.nlp.uima.util.Iso31661;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.annotator.PatternType;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseNerAnnotator;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseRegexNerAnnotator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public class SwiftCodeNerAnnotator extends BaseRegexNerAnnotator {

    public final static String MENTION_TYPE = "swiftCodeRegex";

    //a compact code surrounded by whitespace, or a whole line of code parts separated by whitespace
    public final static String REGEXP =
            "(?s:(?:^|\\s)([A-Z]{6}[A-Z0-9]{2} *(?:[A-Z0-9]{3})?)(?:$|\\s))" +
                    "|" +
                    "(?m:^\\s*([A-Z]{2}\\s*[A-Z]{2}\\s*[A-Z]{2}\\s*[A-Z0-9]{2}(?:\\s*[A-Z0-9]{3})?)\\s*$)" +
                    "";

    private final static String SWIFT_BLACK_LIST_NAME = "/dictionary/swift_blacklist.txt";

    /**
     * Static, so every instance shares one blacklist and each initialize call adds to it.
     */
    private final static Set<String> swiftBlackList = Sets.newHashSet();

    public SwiftCodeNerAnnotator() {
        this(MENTION_TYPE);
    }

    public SwiftCodeNerAnnotator(String mentionType) {
        super(mentionType);
        // Example: "ABCDEF12" between spaces matches the first alternative, and a line holding
        // only "AB CD EF 12 345" matches the second.
        this.regex = REGEXP;
        this.useWholeMatch = false;
        this.mandatorySearch = true;
        this.patternType = PatternType.RE2J;
    }

    @Override
    @OnInit
    public void initialize() {
        super.initialize();

        // The file is read as UTF-8 by absolute resource path through the Iso31661 class.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Iso31661.class.getResourceAsStream(SWIFT_BLACK_LIST_NAME), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Entries are lowercased so that the blacklist check in createElement ignores
                // case.
                swiftBlackList.add(line.toLowerCase());
            }
        } catch (IOException e) {
            // Read failures are rethrown unchecked as SdkException, which aborts initialization.
            throw new SdkException("Error reading resource" + SWIFT_BLACK_LIST_NAME, e);
        }
    }

    @Override
    protected void createElement(final Document doc, final BaseNerAnnotator.ElementDTO elementDTO, String text) {
        // Compares the lowercased matched text, so an entry blocks a code regardless of how either
        // is cased.
        if (!swiftBlackList.contains(elementDTO.getText().toLowerCase())) {
            super.createElement(doc, elementDTO, text);
        }
    }

    @Override
    public SwiftCodeNerAnnotator setUseWholeMatch(final boolean useWholeMatch) {
        //make it return SwiftCodeNerAnnotator
        return ((SwiftCodeNerAnnotator) super.setUseWholeMatch(useWholeMatch));
    }

    @Override
    public SwiftCodeNerAnnotator setMandatorySearch(final boolean mandatorySearch) {
        //make it return SwiftCodeNerAnnotator
        return ((SwiftCodeNerAnnotator) super.setMandatorySearch(mandatorySearch));
    }

}
