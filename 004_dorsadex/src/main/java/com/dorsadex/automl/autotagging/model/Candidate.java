/*
 * Read-only holder of three ints (a start, a subsequence index and a distance), set once in the
 * constructor and exposed only through getters.
 */
package com.dorsadex.automl.autotagging.model;

public class Candidate {

  private int start;
  private int subSequenceIndex;
  private int distance;

  public Candidate(int start, int subSequenceIndex, int distance) {
    this.start = start;
    this.subSequenceIndex = subSequenceIndex;
    this.distance = distance;
  }

  public int getSubSequenceIndex() {
    return subSequenceIndex;
  }

  public int getStart() {
    return start;
  }

  public int getDistance() {
    return distance;
  }
}
