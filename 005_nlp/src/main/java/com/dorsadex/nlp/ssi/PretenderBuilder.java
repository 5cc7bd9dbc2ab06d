/*
 * Supplies the candidate substrings of a text for extractors to check.
 */
package com.dorsadex.nlp.ssi;

public interface PretenderBuilder {
  Iterable<String> get(String text);
}
