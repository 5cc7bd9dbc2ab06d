/*
 * Holds one found span with its edit distance; the fields never change after construction, and
 * compareTo, equals and hashCode all use the same three fields, so sorted sets and hash sets treat
 * the same matches as equal.
 */
package com.dorsadex.automl.autotagging.model;

import com.google.common.base.Objects;
import com.google.common.collect.ComparisonChain;

/**
 * A found occurrence: the span [start, end) in the searched text and its Levenshtein distance to
 * the searched string. Matches sort by start, then end, then distance.
 */
public class Match implements Comparable<Match> {

  private final int start;
  private final int end;
  private final int distance;

  /**
   * A match built without a distance gets distance 0.
   */
  public Match(int start, int end) {
    this(start, end, 0);
  }

  public Match(int start, int end, int distance) {
    this.start = start;
    this.end = end;
    this.distance = distance;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public int getDistance() {
    return distance;
  }

  /**
   * Span length, since end is exclusive: start 3 and end 7 give 4.
   */
  public int getLength() {
    return end - start;
  }

  @Override
  public int compareTo(Match other) {
    // Compares in the same field order as equals checks, so two matches compare as 0 only when
    // they are equal.
    return ComparisonChain.start()
        .compare(start, other.start)
        .compare(end, other.end)
        .compare(distance, other.distance)
        .result();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Match)) {
      return false;
    }
    Match match = (Match) o;
    return start == match.start && end == match.end && distance == match.distance;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(start, end, distance);
  }

  @Override
  public String toString() {
    return "Match{start=" + start + ", end=" + end + ", distance=" + distance + '}';
  }
}
