/*
 * Spring component that offers ChromeBrowser for the browser types Selenium's Browser.CHROME
 * accepts; create returns a new ChromeBrowser on every call.
 */
package com.dorsadex.rpa.internal.chrome.browser.provider;

import com.dorsadex.rpa.internal.browser.Browser;
import com.dorsadex.rpa.internal.browser.provider.BrowserProvider;
import com.dorsadex.rpa.internal.chrome.browser.ChromeBrowser;

import org.springframework.stereotype.Component;

/**
 * The browser provider creates the Chrome browser.
 */
@Component
public class ChromeBrowserProvider implements BrowserProvider {

    @Override
    public boolean supports(String browserType) {
        // The fully qualified name is needed because the imported Browser is the internal type
        // returned by create.
        return org.openqa.selenium.remote.Browser.CHROME.is(browserType);
    }

    @Override
    public Browser create() {
        return new ChromeBrowser();
    }
}
