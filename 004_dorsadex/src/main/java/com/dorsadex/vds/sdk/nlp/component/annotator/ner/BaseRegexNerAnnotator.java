/*
 * Regex named entity annotator. initialize compiles regex with the chosen engine, and findNERs
 * then runs the compiled pattern over every element of searchClass in the document, or over the
 * whole text when none exist and mandatorySearch is false. Matches found inside an element are
 * shifted by that element's begin, so every result is in document offsets before BaseNerAnnotator
 * adds it as an entity. initialize must run before process, because the pattern is otherwise null.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator.ner;

import com.dorsadex.nlp.uima.util.regex.RegexMatcher;
import com.dorsadex.nlp.uima.util.regex.RegexPattern;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.EntityBoundary;
import com.dorsadex.vds.sdk.nlp.component.annotator.PatternType;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags the matches of a regex inside the search elements ({@link EntityBoundary} by default).
 */
public abstract class BaseRegexNerAnnotator extends BaseNerAnnotator {

    protected String regex;
    /** the whole match, else the first group that matched */
    protected boolean useWholeMatch = true;
    /** fail when the document holds no search element, else search the whole text */
    protected boolean mandatorySearch = false;
    protected PatternType patternType = PatternType.JAVA;
    /**
     * Null until initialize runs, and not serialized, so it must be compiled again after
     * deserialization.
     */
    protected transient RegexPattern pattern;
    /**
     * Raw Class; findAll's result is treated as a list of Element.
     */
    protected Class searchClass = EntityBoundary.class;

    protected BaseRegexNerAnnotator(String mentionType) {
        super(mentionType);
    }

    protected BaseRegexNerAnnotator(String mentionType, String regex) {
        super(mentionType);
        this.regex = regex;
    }

    @OnInit
    public void initialize() {
        // Reads regex and patternType at this moment, so changing either later has no effect until
        // initialize runs again.
        pattern = patternType.compile(regex);
    }

    @Override
    protected List<ElementDTO> findNERs(Document document) {
        // Each matching element is searched separately, so a match cannot span two elements.
        List<Element> elements = document.findAll(searchClass);
        if (elements.isEmpty()) {
            if (mandatorySearch) {
                throw new SdkException(String.format("Document does not contain elements of type `%s`. Maybe, " +
                        "EntityBoundaryAnnotator is missing.", searchClass.getName()));
            }
            // Searching the whole text yields document offsets already, so no shift is needed.
            return doFindNERs(document.getText());
        }
        List<ElementDTO> result = new ArrayList<>();
        for (Element element : elements) {
            for (ElementDTO dto : doFindNERs(element.getText())) {
                // Example: an element beginning at 40 with a match at 3..8 of its own text gives
                // 43..48 in the document.
                dto.setStart(dto.getStart() + element.getBegin());
                dto.setEnd(dto.getEnd() + element.getBegin());
                result.add(dto);
            }
        }
        return result;
    }

    /**
     * @return the matches in the text, in text offsets
     */
    public List<ElementDTO> doFindNERs(String text) {
        List<ElementDTO> result = new ArrayList<>();
        RegexMatcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // Group 0 is the whole match; when useWholeMatch is false it is replaced by the lowest
            // numbered group that took part.
            int group = 0;
            if (!useWholeMatch) {
                group = -1;
                for (int g = 1; g <= matcher.groupCount(); g++) {
                    // Example: "(a)|(b)" matching "b" leaves group 1 null, so group 2 is chosen.
                    if (matcher.group(g) != null) {
                        group = g;
                        break;
                    }
                }
                // A match in which no group took part is dropped; with useWholeMatch false and a
                // regex that has no groups, every match is dropped.
                if (group < 0) {
                    continue;
                }
            }
            // Text and offsets come from the same chosen group, so the DTO's span always matches
            // its text.
            result.add(new ElementDTO(matcher.group(group), matcher.start(group), matcher.end(group)));
        }
        return result;
    }

    /**
     * Read on each call to doFindNERs, so a change takes effect without running initialize again.
     */
    public BaseRegexNerAnnotator setUseWholeMatch(boolean useWholeMatch) {
        this.useWholeMatch = useWholeMatch;
        return this;
    }

    public BaseRegexNerAnnotator setMandatorySearch(boolean mandatorySearch) {
        this.mandatorySearch = mandatorySearch;
        return this;
    }
}
