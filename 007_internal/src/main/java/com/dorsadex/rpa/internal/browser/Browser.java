/*
 * Contract for one browser kind: turn a CapabilityContext into capabilities or a Selenide config,
 * and manage its drivers.
 */
package com.dorsadex.rpa.internal.browser;

import com.codeborne.selenide.Config;
import com.dorsadex.rpa.internal.browser.context.CapabilityContext;

import org.openqa.selenium.MutableCapabilities;

public interface Browser {

    MutableCapabilities getBrowserCapabilities(CapabilityContext context);

    Config getSelenideConfig(CapabilityContext context);

    void activateSeleniumDriverAutoUpdate();

    void cleanUpDrivers();
}
