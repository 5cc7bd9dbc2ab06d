/*
 * Maps a browser type name to a DefaultBrowser, ignoring case, and passes on the list's own
 * spelling, so "CHROME" becomes "chrome". An unknown or null name throws IllegalArgumentException.
 */
package com.dorsadex.common.browser.factory;

import com.dorsadex.common.browser.Browser;
import com.dorsadex.common.browser.DefaultBrowser;

/**
 * Gives the browser for a browser type.
 */
public class BrowserFactory {

    /**
     * These spellings must match the case labels in DefaultBrowser's initialCapabilities and its
     * chrome check.
     */
    private static final String[] BROWSER_TYPES = {"chrome", "firefox", "internet explorer", "MicrosoftEdge"};

    private BrowserFactory() {
    }

    public static Browser getBrowser(String browserType) {
        for (String type : BROWSER_TYPES) {
            if (type.equalsIgnoreCase(browserType)) {
                return new DefaultBrowser(type);
            }
        }
        throw new IllegalArgumentException(String.format("This type of browser is not supported. Browser type: %s", browserType));
    }
}
