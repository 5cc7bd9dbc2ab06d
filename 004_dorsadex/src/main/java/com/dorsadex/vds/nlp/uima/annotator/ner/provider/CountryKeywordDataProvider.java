/*
 * Builds a keyword set from the country names in Iso31661. Each name is lowercased, and every
 * character that is not an ASCII letter becomes a space, so "Guinea-Bissau" would become "guinea
 * bissau". Names that end up identical are kept as one set entry.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner.provider;

import com.dorsadex.nlp.uima.util.Iso31661;
import com.dorsadex.vds.sdk.nlp.component.dictionary.DictionaryProvider;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class CountryKeywordDataProvider implements DictionaryProvider<String> {
	private static final Pattern NON_LETTERS_PATTERN = Pattern.compile("[^a-zA-Z]");

    @Override
	public Set<String> getDictionary() {
		return Iso31661.getCountryNames().stream()
				.map(String::toLowerCase)
				.map(NON_LETTERS_PATTERN::matcher)
				.map(matcher -> matcher.replaceAll(" "))
				.collect(Collectors.toCollection(HashSet::new));
	}
}
