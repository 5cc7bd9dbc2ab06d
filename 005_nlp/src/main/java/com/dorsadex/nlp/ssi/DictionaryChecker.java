/*
 * Accepts a string with confidence 100 when, after optional preprocessing, it is an exact member
 * of the dictionary set, and rejects it with -1 otherwise.
 */
package com.dorsadex.nlp.ssi;

import java.util.Set;

public class DictionaryChecker implements Checker {
  private Set<String> dictionary;
  private Preprocessor preprocessor;
  public Set<String> getDictionary() { return dictionary; }
  public Preprocessor getPreprocessor() { return preprocessor; }
  /**
   * The set is kept by reference, so entries added after construction are still seen.
   */
  DictionaryChecker(Set<String> dictionary, Preprocessor preprocessor) {
    this.dictionary = dictionary;
    this.preprocessor = preprocessor;
  }
  
  public int check(String a) {
    if(preprocessor != null) a = preprocessor.preprocess(a);
    return dictionary.contains(a) ? 100 : -1;
  }
}
