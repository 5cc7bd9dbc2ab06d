package com.dorsadex.nlp.uima.util.regex;

import com.google.re2j.Pattern;

/**
 * Regular expression pattern backed by the RE2/J engine.
 */
public class Re2jPattern implements RegexPattern {

  private final Pattern pattern;

  public Re2jPattern(Pattern pattern) {
    this.pattern = pattern;
  }

  @Override
  public Re2jMatcher matcher(CharSequence input) {
    // Each call makes a new, independent matcher over the shared compiled pattern.
    return new Re2jMatcher(pattern, input);
  }

}
