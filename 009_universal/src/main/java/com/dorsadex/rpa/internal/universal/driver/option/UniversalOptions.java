/*
 * Capability set that names the universal browser kind as its browserName, taken from WFBrowser.
 */
package com.dorsadex.rpa.internal.universal.driver.option;

import com.dorsadex.rpa.internal.api.browser.WFBrowser;

import org.openqa.selenium.MutableCapabilities;

public class UniversalOptions extends MutableCapabilities {

  public UniversalOptions() {
    setCapability("browserName", WFBrowser.UNIVERSAL.browserName());
  }
}
