/*
 * Declares what the desktop side offers to scripts: running typed scripts, starting programs by
 * path, finding elements and a named settings store with input-method handling.
 */
package com.dorsadex.rpa.driver;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * The desktop agent as the scripts see it: it runs scripts on the desktop, starts programs and keeps settings.
 */
public interface DesktopDriver {

    /**
     * @param args args[0] is the script type ("GROOVY"), args[1] (optional) a Map of parameters
     * @return the script's value
     */
    Object executeScript(String script, Object... args);

    /**
     * Starts a program and returns its PID.
     */
    Integer get(String path);

    /**
     * Desktop elements are found with Selenium's By locators, the same as in a browser.
     */
    WebElement findElement(By by);

    DesktopDriver.Options manage();

    /**
     * String settings by name; callers must expect null for a name that was never set.
     */
    interface Options {

        void set(String name, String value);

        /**
         * @return the value, or null when unset
         */
        String get(String name);

        WebDriver.ImeHandler ime();
    }
}
