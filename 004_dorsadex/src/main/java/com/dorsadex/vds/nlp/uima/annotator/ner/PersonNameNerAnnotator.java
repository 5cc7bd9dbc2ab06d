/*
 * Base for dictionary-driven person-name annotators. initialize builds the names set once;
 * findNERs then splits the text of every EntityBoundary in the document into tokens and keeps
 * those that the subclass's isPossibleName accepts. Match offsets are computed relative to each
 * boundary's text and then shifted into document positions. initialize must run before findNERs,
 * since the names set is only created there.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner;

import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.EntityBoundary;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseNerAnnotator;
import com.dorsadex.vds.sdk.nlp.component.dictionary.DictionaryProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class PersonNameNerAnnotator extends BaseNerAnnotator {

    protected Set<String> names;
    protected DictionaryProvider<String> namesDictionaryProvider;
    protected DictionaryProvider<String> stopWordsDictionaryProvider;
    private Class<? extends Element> searchClass;
    /**
     * Every separator is a single character, which is why findNameElements can advance its offset
     * by the token length plus one.
     */
    private static final Pattern possibleNamePattern = Pattern.compile("[.,|\\s()\\[\\]{}]");

    protected PersonNameNerAnnotator(final String mentionType, final DictionaryProvider<String> stopWordsDictionaryProvider,
                                     final DictionaryProvider<String> namesDictionaryProvider) {
        super(mentionType);
        this.namesDictionaryProvider = namesDictionaryProvider;
        this.stopWordsDictionaryProvider = stopWordsDictionaryProvider;
        this.searchClass = EntityBoundary.class;
    }

    @OnInit
    public void initialize() {

        names = new HashSet<>(namesDictionaryProvider.getDictionary());
        // Stop words are removed by exact string equality, so their casing must agree with the
        // names dictionary for a removal to take effect.
        stopWordsDictionaryProvider.getDictionary().forEach(names::remove);
    }

    @Override
    protected List<ElementDTO> findNERs(final Document document) {
        final Collection<? extends Element> boundaries = document.findAll(searchClass);
        final List<ElementDTO> found = new ArrayList<>();

        for (Element boundary : boundaries) {
            final String sourceText = boundary.getText();
            final List<ElementDTO> matches = findNameElements(sourceText);
            matches.forEach(elementDTO -> {
                // Example: a boundary beginning at 120 with a token at 4..8 yields a mention at
                // 124..128.
                elementDTO.setStart(elementDTO.getStart() + boundary.getBegin());
                elementDTO.setEnd(elementDTO.getEnd() + boundary.getBegin());
            });

            found.addAll(matches);
        }

        return found;
    }

    private List<ElementDTO> findNameElements(final String text) {
        final List<ElementDTO> elements = new ArrayList<>();

        final int[] tokenStart = {0};
        possibleNamePattern.splitAsStream(text).forEach(token -> {
            final int currentStart = tokenStart[0];
            final int currentEnd = currentStart + token.length();
            // Example: "Dr. Anna" splits into "Dr" at 0..2, an empty token at 3..3 and "Anna" at
            // 4..8; the empty token keeps the offsets aligned and is rejected by the blank checks
            // in the shown subclasses.
            tokenStart[0] = currentEnd + 1;
            if (isPossibleName(token)) {
                elements.add(new ElementDTO(token, currentStart, currentEnd));
            }
        });

        return elements;
    }

    abstract boolean isPossibleName(final String text);
}
