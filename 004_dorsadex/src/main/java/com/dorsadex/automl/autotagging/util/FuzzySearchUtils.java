/*
 * Clusters overlapping matches into groups and picks one representative per group. groupMatches
 * walks the matches in input order, starts a new group when none overlaps, adds the match to the
 * single group it overlaps, or fuses every group it overlaps into one new group.
 * findBestMatchInGroup then chooses the lowest-distance match of a group.
 */
package com.dorsadex.automl.autotagging.util;

import com.google.common.collect.ComparisonChain;
import com.dorsadex.automl.autotagging.model.GroupOfMatches;
import com.dorsadex.automl.autotagging.model.Match;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public final class FuzzySearchUtils {

  private FuzzySearchUtils() {
  }

  public static List<GroupOfMatches> groupMatches(List<Match> matches) {
    List<GroupOfMatches> groups = new ArrayList<>();

    for (Match match : matches) {
      List<GroupOfMatches> overlappingGroup = findGroupsOverlapping(groups, match);
      if (overlappingGroup.isEmpty()) {
        groups.add(new GroupOfMatches(match));
      } else if (overlappingGroup.size() == 1) {
        overlappingGroup.get(0).addMatch(match);
      } else {
        // the match bridges several groups: merge them all into one
        GroupOfMatches groupMatches = new GroupOfMatches(match);
        for (GroupOfMatches overlapping : overlappingGroup) {
          for (Match mergingMatch : overlapping.getMatches()) {
            groupMatches.addMatch(mergingMatch);
          }
        }
        // Groups are removed by equals, which compares start, end and match set, not identity.
        groups = groups.stream().filter(it -> !overlappingGroup.contains(it))
            .collect(Collectors.toList());
        groups.add(groupMatches);
      }
    }
    return groups;
  }

  private static List<GroupOfMatches> findGroupsOverlapping(List<GroupOfMatches> groups,
      Match match) {
    return groups.stream()
        .filter(it -> it.isMatchInGroup(match)).collect(Collectors.toList());
  }

  public static Match findBestMatchInGroup(GroupOfMatches matches) {
    return matches.getMatches().stream()
        .min((m1, m2) -> ComparisonChain.start()
            .compare(m1.getDistance(), m2.getDistance())
            .compare(m1.getLength(), m2.getLength(), Comparator.reverseOrder()).result())
        .orElseThrow(() -> new IllegalStateException("Group matches cannot be empty or null"));
  }


}
