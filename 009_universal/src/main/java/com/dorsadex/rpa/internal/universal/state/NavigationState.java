/*
 * Contract for choosing among a desktop driver and web drivers. A driver can be chosen by a URL,
 * selector, window or script hint, by explicit name, or by going back to the previous one; the
 * contract also gives access to the current driver and quits them all.
 */
package com.dorsadex.rpa.internal.universal.state;

import com.dorsadex.rpa.internal.api.driver.WebDriver;

import org.openqa.selenium.By;

public interface NavigationState {

  WebDriver getCurrentDriver();

  void quit();

  WebDriver switchToDriverByUrl(String url);

  WebDriver switchToDriverBySelector(By by);

  WebDriver switchToDriverByWindow(String titleOrDescriptor);

  WebDriver switchToDriverByScriptArgs(Object[] args);

  WebDriver switchToDesktopDriver();

  WebDriver createWebDriverIfNotExists(String browserType);

  WebDriver switchToWebDriver(String browserType);

  void switchDriver(String driver);

  void switchToPreviousDriver();
}
