/*
 * Spring component that answers for the UNIVERSAL browser name and builds a new UniversalBrowser
 * on each create call; name matching is left to WFBrowser.UNIVERSAL.is.
 */
package com.dorsadex.rpa.internal.universal.browser.provider;

import com.dorsadex.rpa.internal.api.browser.WFBrowser;
import com.dorsadex.rpa.internal.browser.Browser;
import com.dorsadex.rpa.internal.browser.provider.BrowserProvider;
import com.dorsadex.rpa.internal.universal.browser.UniversalBrowser;

import org.springframework.stereotype.Component;

/**
 * The browser provider creates the Universal browser.
 */
@Component
public class UniversalBrowserProvider implements BrowserProvider {

    public boolean supports(String browser) {
        return WFBrowser.UNIVERSAL.is(browser);
    }

    public Browser create() {
        return new UniversalBrowser();
    }
}
