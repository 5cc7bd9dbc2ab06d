/*
 * Value object pairing a distance with an expanded size, whose equality and hash use exactly these
 * two fields so instances behave as keys in sets and maps.
 */
package com.dorsadex.automl.autotagging.model;

import com.google.common.base.Objects;

public class ExpandedMatch {
  private int distance;
  private int expandedSize;

  public ExpandedMatch(int distance, int expandedSize) {
    this.distance = distance;
    this.expandedSize = expandedSize;
  }

  public int getDistance() {
    return distance;
  }

  public int getExpandedSize() {
    return expandedSize;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    // The instanceof test also returns false for null, and lets subclasses compare equal on the
    // same two fields.
    if (!(o instanceof ExpandedMatch)) {
      return false;
    }

    ExpandedMatch match = (ExpandedMatch) o;

    return distance == match.distance &&
        expandedSize == match.expandedSize;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(distance, expandedSize);
  }
}
