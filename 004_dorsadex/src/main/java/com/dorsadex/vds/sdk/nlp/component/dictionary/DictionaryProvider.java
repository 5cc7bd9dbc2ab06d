/*
 * Single-method source of dictionary entries as a set of the given type.
 */
package com.dorsadex.vds.sdk.nlp.component.dictionary;

import java.util.Set;

/**
 * Supplies the entries of a dictionary.
 */
public interface DictionaryProvider<T> {

    Set<T> getDictionary();
}
