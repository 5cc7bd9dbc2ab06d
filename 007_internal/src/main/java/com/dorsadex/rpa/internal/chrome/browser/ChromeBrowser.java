/*
 * Builds the Chrome setup on top of AbstractBrowser. The shared capabilities come from the base
 * class, then any chrome options the caller put in custom capabilities are copied into the
 * ChromeOptions. The Selenide config names ChromeWebDriverProvider and turns the driver manager
 * off. The driver update and clean-up hooks only write a log line.
 */
package com.dorsadex.rpa.internal.chrome.browser;

import com.codeborne.selenide.Config;
import com.codeborne.selenide.SelenideConfig;
import com.dorsadex.rpa.internal.browser.AbstractBrowser;
import com.dorsadex.rpa.internal.browser.context.CapabilityContext;
import com.dorsadex.rpa.internal.chrome.driver.ChromeWebDriverProvider;

import java.util.Collection;
import java.util.Map;

import org.openqa.selenium.chrome.ChromeOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chrome (or Chromium) started through chromedriver found on the PATH.
 */
public class ChromeBrowser extends AbstractBrowser<ChromeOptions> {

    private static final Logger logger = LoggerFactory.getLogger(ChromeBrowser.class);

    public ChromeBrowser() {
        super(ChromeOptions.class);
    }

    /**
     * The caller's chrome options are copied into the options object, since ChromeOptions leaves out
     * a map set as a whole under its capability name.
     */
    @Override
    protected ChromeOptions addCommonCapabilities(CapabilityContext context) {
        ChromeOptions options = super.addCommonCapabilities(context);
        Object chromeOptions = context.getCustomCapabilities() == null ? null
                : context.getCustomCapabilities().get(ChromeOptions.CAPABILITY);
        // A non-map value, or no custom capabilities at all, leaves the options exactly as the
        // base class built them.
        if (chromeOptions instanceof Map<?, ?> map) {
            map.forEach((key, value) -> {
                // For example {"args": ["--headless"], "binary": "chrome-bin", "prefs": {...}}
                // gives the argument --headless, that binary path and an experimental option named
                // prefs. An "args" value that is not a collection falls through to
                // setExperimentalOption.
                if ("args".equals(key) && value instanceof Collection<?> args) {
                    args.forEach(arg -> options.addArguments(String.valueOf(arg)));
                } else if ("binary".equals(key)) {
                    options.setBinary(String.valueOf(value));
                } else {
                    options.setExperimentalOption(String.valueOf(key), value);
                }
            });
        }
        return options;
    }

    @Override
    public Config getSelenideConfig(CapabilityContext context) {
        SelenideConfig selenideConfig = (SelenideConfig) super.getSelenideConfig(context);
        // The provider is passed by class name for Selenide to create, and the driver manager is
        // disabled so Selenide does not supply a driver itself.
        return selenideConfig.browser(ChromeWebDriverProvider.class.getName()).driverManagerEnabled(false);
    }

    @Override
    public void activateSeleniumDriverAutoUpdate() {
        logger.info("Driver auto-update is not used: chromedriver is taken from the PATH");
    }

    @Override
    public void cleanUpDrivers() {
        logger.debug("No driver files to clean up for chrome");
    }
}
