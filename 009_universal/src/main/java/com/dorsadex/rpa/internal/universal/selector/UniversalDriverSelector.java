package com.dorsadex.rpa.internal.universal.selector;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class UniversalDriverSelector implements DriverSelector {

  @Override
  public boolean isDesktopSelector(String selector) {
    // Null, empty and whitespace-only selectors all count as desktop.
    if (StringUtils.isBlank(selector)) {
      return true;
    }
    // a selector wrapped in square brackets is treated as a desktop selector
    Pattern pattern = Pattern.compile("^\\s*([\\[].*[\\]])\\s*$");
    // The whole string must be bracketed, apart from outer whitespace. " [a] " matches, but "a[b]"
    // does not.
    Matcher matcher = pattern.matcher(selector);
    return matcher.find();
  }
}
