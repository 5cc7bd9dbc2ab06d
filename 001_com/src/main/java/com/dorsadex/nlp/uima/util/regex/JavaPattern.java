/*
 * Wraps a compiled java.util.regex Pattern as a RegexPattern; each matcher call builds a new
 * JavaMatcher over the given input.
 */
package com.dorsadex.nlp.uima.util.regex;

import java.util.regex.Pattern;

/**
 * Regular expression pattern backed by java.util.regex.
 */
public class JavaPattern implements RegexPattern {

  private final Pattern pattern;

  public JavaPattern(Pattern pattern) {
    this.pattern = pattern;
  }

  @Override
  public JavaMatcher matcher(CharSequence input) {
    return new JavaMatcher(pattern, input);
  }

}
