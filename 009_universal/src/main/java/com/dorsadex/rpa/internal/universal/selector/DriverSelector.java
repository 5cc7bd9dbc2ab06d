/*
 * Contract for deciding whether a selector string targets the desktop driver.
 */
package com.dorsadex.rpa.internal.universal.selector;

public interface DriverSelector {

  boolean isDesktopSelector(String selector);
}
