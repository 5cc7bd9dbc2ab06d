/*
 * Picks the matchers that apply to a given descriptor. Two static tables are filled once and
 * shared by every provider. One maps a single criteria name to its matcher; the other maps a list
 * of names to one combined matcher. getMatcherList first adds a combined matcher for every name
 * list the descriptor fully holds and drops those criteria from its working collection. It then
 * adds the single matcher for each remaining criteria whose name has an entry, and skips names
 * that have none.
 */
package com.dorsadex.rpa.jvmagentlegacy.criteria;

import com.dorsadex.mfw.modellegacy.descriptor.Criteria;
import com.dorsadex.mfw.modellegacy.descriptor.CriteriaName;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagentlegacy.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DescriptorMatcherProvider {

  private static final Map<CriteriaName, DescriptorMatcher> MATCHER_MAP = new HashMap<>();

  /**
   * Insertion order is kept, so combined matchers are checked and added in the order they are
   * registered below.
   */
  private static final Map<List<CriteriaName>, DescriptorMatcher> COMBINED_MATCHER_MAP = new LinkedHashMap<>();
  private final Descriptor descriptor;

  static {
    // ID, HANDLE and CLASSNN are given matchers that always fail, while CSS and XPATH get ones
    // that always pass.
    MATCHER_MAP.put(CriteriaName.ID, new FalseDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.HANDLE, new FalseDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.NAME, new NameDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.REGEXPNAME, new RegexpNameDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.TITLE, new TitleDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.REGEXPTITLE, new RegexpTitleDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.CLASS, new ClassDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.REGEXPCLASS, new RegexpClassDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.CLASSNN, new FalseDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.TEXT, new TextDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.CSS, new TrueDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.XPATH, new TrueDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.INSTANCE, new InstanceDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.CELL, new CellDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.CELLTEXT, new CellTextDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.CELLREGEXP, new CellRegexpDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.TOOLTIP, new TooltipDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.LEVEL, new LevelDescriptorMatcher());
    MATCHER_MAP.put(CriteriaName.PATH, new PathDescriptorMatcher());

    // When both TEXT and LEVEL are present, this one matcher checks the two values together in
    // place of their single matchers.
    COMBINED_MATCHER_MAP.put(Arrays.asList(CriteriaName.TEXT, CriteriaName.LEVEL), new TextLevelDescriptorMatcher());
  }

  public DescriptorMatcherProvider(Descriptor descriptor) {
    this.descriptor = Assert.notNull(descriptor);
  }

  public List<DescriptorMatcher> getMatcherList() {
    List<DescriptorMatcher> matcherList = new ArrayList<>();
    Collection<Criteria> criteriaValues = descriptor.values();

    // Example: a descriptor holding TEXT, LEVEL and NAME yields [TextLevelDescriptorMatcher,
    // NameDescriptorMatcher].
    for (List<CriteriaName> criteriaNames : COMBINED_MATCHER_MAP.keySet()) {
      if (descriptorHasCriteriaNames(criteriaNames)) {
        matcherList.add(COMBINED_MATCHER_MAP.get(criteriaNames));
        for (CriteriaName name : criteriaNames) {
          // Dropping the consumed criteria keeps them from also getting their single matchers in
          // the loop below.
          criteriaValues.remove(descriptor.getCriteria(name));
        }
      }
    }

    for (Criteria criteria : criteriaValues) {
      DescriptorMatcher matcher = MATCHER_MAP.get(criteria.getName());
      if (matcher != null) {
        matcherList.add(matcher);
      }
    }

    return matcherList;
  }

  /**
   * Returns true only when every listed name is present in the descriptor; an empty list would
   * return true.
   */
  private boolean descriptorHasCriteriaNames(List<CriteriaName> criteriaNames) {
    for (CriteriaName name : criteriaNames) {
      if (!descriptor.hasCriteria(name)) {
        return false;
      }
    }
    return true;
  }

}
