/*
 * Adapts a java.util.regex Matcher to RegexMatcher by passing every call straight through, so
 * callers can swap engines behind one interface. The matcher and its input are fixed at
 * construction; find, matches and the group/start/end queries share the wrapped matcher's state,
 * so the queries describe the most recent successful find or matches.
 */
package com.dorsadex.nlp.uima.util.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression matcher backed by java.util.regex.
 */
public class JavaMatcher implements RegexMatcher {

  private final Matcher matcher;
  private final CharSequence text;

  public JavaMatcher(Pattern pattern, CharSequence text) {
    this.matcher = pattern.matcher(text);
    this.text = text;
  }

  @Override
  public void appendReplacement(StringBuffer result, String replacement) {
    // Matcher parses the replacement string, so $n group references and backslashes in it are
    // special.
    matcher.appendReplacement(result, replacement);
  }

  @Override
  public void appendTail(StringBuffer result) {
    matcher.appendTail(result);
  }

  @Override
  public boolean find() {
    return matcher.find();
  }

  @Override
  public boolean find(int start) {
    return matcher.find(start);
  }

  @Override
  public boolean matches() {
    return matcher.matches();
  }

  @Override
  public int start() {
    return matcher.start();
  }

  @Override
  public int start(int group) {
    return matcher.start(group);
  }

  @Override
  public int end() {
    return matcher.end();
  }

  @Override
  public int end(int group) {
    return matcher.end(group);
  }

  @Override
  public String group() {
    return matcher.group();
  }

  @Override
  public String group(int group) {
    return matcher.group(group);
  }

  @Override
  public int groupCount() {
    return matcher.groupCount();
  }

  @Override
  public CharSequence getText() {
    return text;
  }

}
