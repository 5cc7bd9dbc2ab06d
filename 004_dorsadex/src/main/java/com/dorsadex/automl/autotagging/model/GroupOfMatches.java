/*
 * Grows a set of matches together with a span covering all of them; FuzzySearchUtils calls
 * isMatchInGroup to find the groups a new match overlaps and addMatch to absorb it.
 */
package com.dorsadex.automl.autotagging.model;

import com.google.common.base.Objects;
import com.google.common.collect.Sets;

import java.util.Set;

public class GroupOfMatches {

  private int start;
  private int end;
  private Set<Match> matches;


  public GroupOfMatches(Match match) {
    start = match.getStart();
    end = match.getEnd();
    matches = Sets.newHashSet(match);
  }

  public Set<Match> getMatches() {
    return matches;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public void addMatch(Match match) {
    matches.add(match);
    // The span only widens: adding a match at 2..4 to a group at 3..8 gives 2..8.
    start = Math.min(start, match.getStart());
    end = Math.max(end, match.getEnd());
  }

  public boolean isMatchInGroup(Match match) {
    // Overlap is strict, so spans that merely touch do not overlap: a match ending at 5 stays out
    // of a group starting at 5.
    if (match.getEnd() > start && match.getStart() < end) {
      return true;
    }
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof GroupOfMatches)) {
      return false;
    }

    GroupOfMatches that = (GroupOfMatches) o;

    // The matches set is a HashSet, so this comparison relies on Match's own equals and hashCode.
    return start == that.start &&
        end == that.end &&
        Objects.equal(this.matches, that.matches);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(start, end, matches);
  }
}
