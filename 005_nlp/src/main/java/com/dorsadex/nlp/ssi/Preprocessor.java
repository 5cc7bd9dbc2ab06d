package com.dorsadex.nlp.ssi;

/**
 * Normalizes a candidate string before it is checked.
 */
public interface Preprocessor {
  /**
   * Where a dictionary is used, entries and candidates need the same preprocessing or lookups
   * miss.
   */
  String preprocess(String a);
}
