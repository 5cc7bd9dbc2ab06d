package com.dorsadex.nlp.uima.util.regex;

/**
 * Engine-neutral pattern; implementations wrap java.util.regex or RE2/J.
 */
public interface RegexPattern {

  /**
   * Creates a RegexMatcher that will match the given input sequence against this pattern.
   */
  RegexMatcher matcher(CharSequence input);

}
