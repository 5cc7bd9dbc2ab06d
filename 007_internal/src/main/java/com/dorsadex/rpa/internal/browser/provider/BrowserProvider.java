/*
 * Pairs a browser-type test with creation of the matching Browser.
 */
package com.dorsadex.rpa.internal.browser.provider;

import com.dorsadex.rpa.internal.browser.Browser;

public interface BrowserProvider {

    boolean supports(String browserType);

    Browser create();
}
