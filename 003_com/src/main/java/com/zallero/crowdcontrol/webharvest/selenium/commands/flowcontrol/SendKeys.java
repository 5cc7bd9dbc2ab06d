/*
 * Types raw keys into an element found by locator, after the alert override has replaced the
 * page's dialog functions.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.thoughtworks.selenium.webdriven.ElementFinder;
import com.thoughtworks.selenium.webdriven.SeleneseCommand;
import com.thoughtworks.selenium.webdriven.commands.AlertOverride;

import org.openqa.selenium.WebDriver;

/**
 * sendKeys | locator | keys: types the keys into the element.
 */
public class SendKeys extends SeleneseCommand<String> {
    private final AlertOverride alertOverride;
    private final ElementFinder finder;

    public SendKeys(AlertOverride alertOverride, ElementFinder finder) {
        this.alertOverride = alertOverride;
        this.finder = finder;
    }

    @Override
    protected String handleSeleneseCommand(final WebDriver driver, final String locator, final String value) {
        // Runs first so that a dialog opened by a key event goes to the override instead of
        // blocking the driver.
        alertOverride.replaceAlertMethod(driver);
        // WebElement.sendKeys adds to the existing text. In the runner test, the field holding Bob
        // ends up as BobHello 42-3.
        finder.findElement(driver, locator).sendKeys(value);
        return "";
    }
}
