package com.dorsadex.rpa.internal.chrome.driver;

import com.dorsadex.rpa.internal.api.element.WebElement;

import org.openqa.selenium.remote.RemoteWebElement;

/**
 * An element found by a ChromeWebDriver.
 */
public class ChromeWebElement extends RemoteWebElement implements WebElement {
}
