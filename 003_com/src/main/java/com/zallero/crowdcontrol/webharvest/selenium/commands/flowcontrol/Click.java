/*
 * Handles the click command: it installs the alert override in the page, then finds the element by
 * its locator and clicks it.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.thoughtworks.selenium.webdriven.ElementFinder;
import com.thoughtworks.selenium.webdriven.JavascriptLibrary;
import com.thoughtworks.selenium.webdriven.SeleneseCommand;
import com.thoughtworks.selenium.webdriven.commands.AlertOverride;

import org.openqa.selenium.WebDriver;

/**
 * click | locator: clicks the element, with the page's alerts overridden.
 */
public class Click extends SeleneseCommand<Void> {
    private final AlertOverride alertOverride;
    /**
     * Each command instance keeps its own finder, built on its own JavascriptLibrary.
     */
    private final ElementFinder finder = new ElementFinder(new JavascriptLibrary());

    public Click(AlertOverride alertOverride) {
        this.alertOverride = alertOverride;
    }

    @Override
    protected Void handleSeleneseCommand(final WebDriver driver, final String locator, final String value) {
        // Done before the click so that dialogs the click raises go through the replaced methods.
        alertOverride.replaceAlertMethod(driver);
        // When the locator matches nothing, findElement fails and no click is attempted.
        finder.findElement(driver, locator).click();
        return null;
    }
}
