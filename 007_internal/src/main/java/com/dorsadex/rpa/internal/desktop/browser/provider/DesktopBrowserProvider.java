/*
 * Registers the desktop browser as a Spring component that the browser factory can pick by type
 * name; each create call returns a new DesktopBrowser.
 */
package com.dorsadex.rpa.internal.desktop.browser.provider;

import com.dorsadex.rpa.internal.api.browser.WFBrowser;
import com.dorsadex.rpa.internal.browser.Browser;
import com.dorsadex.rpa.internal.browser.provider.BrowserProvider;
import com.dorsadex.rpa.internal.desktop.browser.DesktopBrowser;

import org.springframework.stereotype.Component;

/**
 * The browser provider creates the desktop browser.
 */
@Component
public class DesktopBrowserProvider implements BrowserProvider {

    @Override
    public boolean supports(String browserType) {
        // The match is left to WFBrowser.DESKTOP; BrowserFactoryTest asks for "desktop".
        return WFBrowser.DESKTOP.is(browserType);
    }

    @Override
    public Browser create() {
        return new DesktopBrowser();
    }
}
