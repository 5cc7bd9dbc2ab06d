/*
 * Extends MatchResult with the find, replace and whole-match calls shared by the Java, RE2/J and
 * substring matchers.
 */
package com.dorsadex.nlp.uima.util.regex;

import java.util.regex.MatchResult;

public interface RegexMatcher extends MatchResult {

  boolean find();

  boolean find(int start);

  void appendReplacement(StringBuffer result, String replacement);

  void appendTail(StringBuffer result);

  boolean matches();

  CharSequence getText();

}
