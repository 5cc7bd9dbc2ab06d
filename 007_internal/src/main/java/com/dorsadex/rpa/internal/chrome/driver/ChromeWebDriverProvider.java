/*
 * Starts Chrome for Selenide: each createDriver call wraps the given capabilities, unchanged, in a
 * ChromeWebDriver bound to a new default ChromeDriverService.
 */
package com.dorsadex.rpa.internal.chrome.driver;

import com.codeborne.selenide.WebDriverProvider;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriverService;

/**
 * Selenide's entry to start a ChromeWebDriver.
 */
public class ChromeWebDriverProvider implements WebDriverProvider {

    /**
     * The capabilities are passed on as they are; wrapping them in ChromeOptions again would drop the
     * chrome options map.
     */
    @Override
    public WebDriver createDriver(Capabilities capabilities) {
        // Each call makes its own default service; none is shared or reused between drivers.
        return new ChromeWebDriver(ChromeDriverService.createDefaultService(), capabilities);
    }
}
