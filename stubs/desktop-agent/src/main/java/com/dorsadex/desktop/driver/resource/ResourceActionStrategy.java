// Stand-in (stubs/desktop-agent) for the maker's desktop agent/driver in the Selenium-2.53 world; see the class comment.
package com.dorsadex.desktop.driver.resource;

/**
 * Stand-in for the desktop agent's rule on an existing target (named by 003_com's Resource scripts).
 */
public enum ResourceActionStrategy {
    OVERWRITE, SKIP, FAIL
}
