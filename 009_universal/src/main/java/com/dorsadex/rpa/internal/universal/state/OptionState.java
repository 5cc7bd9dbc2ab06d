/*
 * Contract for setting and reading named custom options and for reaching the current driver's
 * options.
 */
package com.dorsadex.rpa.internal.universal.state;

import com.dorsadex.rpa.internal.api.driver.WebDriver;

public interface OptionState {

  void setCustomOption(String optionName, String optionValue);

  String getCustomOption(String optionName);

  WebDriver.Options currentOptions();
}
