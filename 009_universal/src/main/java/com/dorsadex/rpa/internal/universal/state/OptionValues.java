/*
 * Shared settings object: UniversalDriverFactory reads it for every new driver, and
 * UniversalDriverState writes to it when timeouts or custom options change.
 */
package com.dorsadex.rpa.internal.universal.state;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Mutable settings applied to each newly created driver. Defaults are 5000 ms for page load and
 * implicit wait, and 30 s for scripts.
 */
public class OptionValues {

  private Duration windowLoadTimeout = Duration.ofMillis(5000);
  private Duration implicitlyWaitTimeout = Duration.ofMillis(5000);
  private Duration scriptTimeout = Duration.ofSeconds(30);
  /**
   * Maps option names to string values, which are applied to desktop drivers only.
   */
  private final Map<String, String> options;

  public OptionValues() {
    this.options = new HashMap<>();
  }

  public Duration getWindowLoadTimeout() {
    return windowLoadTimeout;
  }

  public Duration getImplicitlyWaitTimeout() {
    return implicitlyWaitTimeout;
  }

  public Duration getScriptTimeout() {
    return scriptTimeout;
  }

  /**
   * Returns the live map itself, so entries put here reach every driver created afterwards; there
   * is no setter for it.
   */
  public Map<String, String> getOptions() {
    return options;
  }

  public void setWindowLoadTimeout(Duration windowLoadTimeout) {
    this.windowLoadTimeout = windowLoadTimeout;
  }

  public void setImplicitlyWaitTimeout(Duration implicitlyWaitTimeout) {
    this.implicitlyWaitTimeout = implicitlyWaitTimeout;
  }

  public void setScriptTimeout(Duration scriptTimeout) {
    this.scriptTimeout = scriptTimeout;
  }
}
