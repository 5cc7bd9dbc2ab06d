/*
 * Makes the library's SelectOption available as its own type without adding behaviour. The
 * constructor only hands the alert override, JavaScript library and element finder to the
 * superclass, which picks the option.
 */
package com.zallero.crowdcontrol.webharvest.selenium.commands.flowcontrol;

import com.thoughtworks.selenium.webdriven.ElementFinder;
import com.thoughtworks.selenium.webdriven.JavascriptLibrary;
import com.thoughtworks.selenium.webdriven.commands.AlertOverride;
import com.thoughtworks.selenium.webdriven.commands.SelectOption;

/**
 * select | locator | option (e.g. label=B): selects the option.
 */
public class Select extends SelectOption {
    public Select(AlertOverride alertOverride, JavascriptLibrary library, ElementFinder finder) {
        super(alertOverride, library, finder);
    }
}
