/*
 * Adapts an RE2/J Matcher to RegexMatcher, passing each call through unchanged so RE2/J can stand
 * in for java.util.regex behind one interface. Matching state lives in the wrapped matcher, so
 * group, start and end describe its latest successful find or matches; the input is kept only to
 * answer getText.
 */
package com.dorsadex.nlp.uima.util.regex;

import com.google.re2j.Matcher;
import com.google.re2j.Pattern;

/**
 * Regular expression matcher backed by the RE2/J engine.
 */
public class Re2jMatcher implements RegexMatcher {

  private final Matcher matcher;
  private final CharSequence text;

  public Re2jMatcher(Pattern pattern, CharSequence text) {
    this.matcher = pattern.matcher(text);
    this.text = text;
  }

  @Override
  public void appendReplacement(StringBuffer result, String replacement) {
    // RE2/J also expands $ group references found in the replacement.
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
