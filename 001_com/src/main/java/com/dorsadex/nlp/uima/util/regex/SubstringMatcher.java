/*
 * Reports a given list of (start, end) ranges over a string as successive regex matches, so code
 * written against RegexMatcher can read or replace them without a regular expression. find steps
 * through the ranges in list order, copying the current one into first and last, and
 * appendReplacement and appendTail use those plus lastAppendPos to rebuild the text. Only group 0
 * exists.
 */
package com.dorsadex.nlp.uima.util.regex;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Matcher over precomputed ranges of the text.
 */
public class SubstringMatcher implements RegexMatcher {
  private final String text;
  private final List<Range> ranges;

  /**
   * Index of the current range; -1 means before the first one, so the first find() lands on index
   * 0.
   */
  private int rangeIdx = -1;
  private int first = -1;
  private int last = 0;
  private int lastAppendPos = 0;

  public SubstringMatcher(int begin, int end, String text) {
    this.ranges = Collections.singletonList(new Range(begin, end));
    this.text = text;
  }

  public SubstringMatcher(Collection<Range> ranges, String text) {
    this.ranges = new ArrayList<>(ranges);
    this.text = text;
  }

  @Override
  public void appendReplacement(StringBuffer result, String replacement) {
    if (first < 0) {
      throw new IllegalStateException("No match available");
    }

    // Example: text "abcdef" with one range (1,3): after find, this appends "a" and then "X"
    // exactly as given, with no group references, and appendTail later adds "def", giving "aXdef".
    result.append(text, lastAppendPos, first);
    result.append(replacement);
    lastAppendPos = last;
  }

  @Override
  public void appendTail(StringBuffer result) {
    result.append(text, lastAppendPos, text.length());
  }

  @Override
  public boolean find() {
    ++rangeIdx;
    return selectCurrentRange();
  }

  @Override
  public boolean find(int start) {
    final int len = text.length();
    if (start < 0 || start > len) {
      throw new IndexOutOfBoundsException("Illegal pos index");
    }

    reset();

    for (int i = 0; i < ranges.size(); ++i) {
      // Picks the first range in list order that starts at or after start; if none does, rangeIdx
      // stays -1 from reset and selectCurrentRange returns false.
      if (start <= ranges.get(i).start) {
        rangeIdx = i;
        break;
      }
    }

    return selectCurrentRange();
  }

  private boolean selectCurrentRange() {
    if (rangeIdx >= 0 && rangeIdx < ranges.size()) {
      final Range range = ranges.get(rangeIdx);
      first = range.start;
      last = range.end;
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean matches() {
    if (ranges.size() != 1) {
      return false;
    }

    final Range range = ranges.get(0);
    if (range.start == 0 && range.end == text.length()) {
      return true;
    }

    return false;
  }

  @Override
  public int start() {
    return start(0);
  }

  @Override
  public int start(int group) {
    Preconditions.checkArgument(group == 0);
    return first;
  }

  @Override
  public int end() {
    return end(0);
  }

  @Override
  public int end(int group) {
    Preconditions.checkArgument(group == 0);
    return last;
  }

  @Override
  public String group() {
    return group(0);
  }

  @Override
  public String group(int group) {
    Preconditions.checkArgument(group == 0);
    // Only valid after a successful find; before that first is -1.
    return text.substring(first, last);
  }

  @Override
  public int groupCount() {
    return 0;
  }

  public void reset() {
    first = -1;
    last = 0;
    lastAppendPos = 0;
    rangeIdx = -1;
  }

  @Override
  public CharSequence getText() {
    return text;
  }

  public static class Range {

    private int start;
    private int end;


    public Range(int begin, int end) {
      this.start = begin;
      this.end = end;
    }

  }
}
