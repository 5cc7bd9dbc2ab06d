/*
 * Stand-in for the WebDriverProvider of the maker's Windows desktop driver (which cannot be had). It
 * starts the stand-in DesktopDriver of this module.
 */
package com.dorsadex.desktop.driver;

import com.codeborne.selenide.WebDriverProvider;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.WebDriver;

/**
 * Selenide's entry to start the desktop driver.
 */
public class DesktopDriverProvider implements WebDriverProvider {

    @Override
    public WebDriver createDriver(Capabilities capabilities) {
        return new DesktopDriver(capabilities);
    }
}
