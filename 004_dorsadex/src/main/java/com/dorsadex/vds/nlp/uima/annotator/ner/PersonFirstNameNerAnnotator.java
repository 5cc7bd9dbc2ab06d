/*
 * Accepts a token as a possible first name when it starts with an uppercase letter, is at least
 * three characters long, and its uppercased form is in the inherited names set.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner;

import com.dorsadex.vds.sdk.nlp.component.dictionary.DictionaryProvider;

import org.apache.commons.lang3.StringUtils;

public class PersonFirstNameNerAnnotator extends PersonNameNerAnnotator {

    public PersonFirstNameNerAnnotator(final String mentionType, final DictionaryProvider<String> stopWordsDictionaryProvider,
                                       final DictionaryProvider<String> namesDictionaryProvider) {
        super(mentionType, stopWordsDictionaryProvider, namesDictionaryProvider);
    }

    @Override
    protected boolean isPossibleName(final String text) {
        // The blank check comes first so charAt(0) is never called on an empty token.
        if (StringUtils.isBlank(text)) return false;
        if (Character.isUpperCase(text.charAt(0)) && text.length() >= 3) {
            final String upperText = text.toUpperCase();
            return names.contains(upperText);
        } else return false;
    }
}
