/*
 * Sets up the desktop target on AbstractBrowser's common capability and Selenide config steps.
 * Common capabilities gain the browserName of WFBrowser.DESKTOP, and the Selenide config names the
 * desktop driver provider by class name with Selenide's driver manager turned off. The driver
 * auto-update and clean-up hooks only log, because no driver files are involved.
 */
package com.dorsadex.rpa.internal.desktop.browser;

import com.codeborne.selenide.Config;
import com.codeborne.selenide.SelenideConfig;
import com.dorsadex.rpa.internal.api.browser.WFBrowser;
import com.dorsadex.rpa.internal.browser.AbstractBrowser;
import com.dorsadex.rpa.internal.browser.context.CapabilityContext;

import org.openqa.selenium.MutableCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The desktop, driven by the desktop driver that DESKTOP_DRIVER_PROVIDER names.
 */
public class DesktopBrowser extends AbstractBrowser<MutableCapabilities> {

    /**
     * Selenide's WebDriverProvider of the desktop driver, named so this module needs no compile
     * dependency on it.
     */
    public static final String DESKTOP_DRIVER_PROVIDER = "com.dorsadex.desktop.driver.DesktopDriverProvider";

    private static final Logger logger = LoggerFactory.getLogger(DesktopBrowser.class);

    public DesktopBrowser() {
        super(MutableCapabilities.class);
    }

    @Override
    protected MutableCapabilities addCommonCapabilities(CapabilityContext context) {
        // The base capabilities come first and browserName is added on top; a caller's custom
        // browserName still wins, as customCapabilitiesOverrideCommonOnes in BrowserFactoryTest
        // shows.
        MutableCapabilities capabilities = super.addCommonCapabilities(context);
        capabilities.setCapability("browserName", WFBrowser.DESKTOP.browserName());
        return capabilities;
    }

    /**
     * The desktop has no browser window to resize, so no browser size is set.
     */
    @Override
    public Config getSelenideConfig(CapabilityContext context) {
        SelenideConfig selenideConfig = (SelenideConfig) super.getSelenideConfig(context);
        // The cast relies on the base config being a SelenideConfig; Selenide loads the
        // WebDriverProvider from the class name given to browser.
        return selenideConfig.browser(DESKTOP_DRIVER_PROVIDER).driverManagerEnabled(false).browserSize(null);
    }

    @Override
    public void activateSeleniumDriverAutoUpdate() {
        // Only logs; calling it changes nothing, so callers may call it for every browser type.
        logger.info("Driver auto-update is not supported by the desktop driver");
    }

    @Override
    public void cleanUpDrivers() {
        logger.debug("No driver files to clean up for the desktop driver");
    }
}
