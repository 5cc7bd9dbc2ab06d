/*
 * Extends Selenium's WebDriver with what RPA scripts use and gives fallbacks for a driver that has
 * a single browser. load and get(url, browser) end in get(url), and driver switching always throws
 * here. The nested TargetLocator adds a window switch that retries until a timeout, and
 * TargetLocator.of wraps any plain Selenium locator so that retry is available on it as well.
 */
package com.dorsadex.rpa.driver;

import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverInfo;

import org.openqa.selenium.By;
import org.openqa.selenium.interactions.HasInputDevices;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.Alert;

/**
 * The driver the RPA scripts work with: a Selenium WebDriver that also runs scripts, takes screenshots,
 * offers keyboard and mouse, navigates between windows and keeps the HTML left by the Selenium-IDE runner.
 */
public interface Driver extends WebDriver, JavascriptExecutor, TakesScreenshot, HasInputDevices {

    String getSource();

    String getInnerHtml();

    void setInnerHtml(String innerHtml);

    /**
     * @return the driver's description, may be null
     */
    DriverInfo getDriverInfo();

    String switchToRootWindow();

    String switchToLastWindow();

    String switchToPrevWindow();

    String switchToNextWindow();

    String openNewWindow();

    String openLinkInNewWindow(By by);

    /**
     * Narrowed return type so callers get the timeout-aware window switch; a plain locator can be
     * adapted with TargetLocator.of.
     */
    @Override
    Driver.TargetLocator switchTo();

    /**
     * Loads the url. A web driver returns null; a desktop driver returns the PID of the started program.
     */
    default Integer load(String url) {
        get(url);
        // Always null in this default; only an override can return a PID.
        return null;
    }

    /**
     * Loads the url in the named browser. A plain driver can only use its own browser type.
     */
    default void get(String url, String browserName) {
        DriverInfo info = getDriverInfo();
        // Needs a driver description and a browser name, compared ignoring case. With type
        // "chrome", "Chrome" loads, while "firefox" or a null name throws.
        if (info != null && browserName != null && browserName.equalsIgnoreCase(info.getType())) {
            get(url);
            return;
        }
        throw new UnsupportedOperationException("Driver '" + (info == null ? null : info.getType())
                + "' can't open a page in '" + browserName + "'; a universal driver is needed.");
    }

    default void switchDriver(String name) {
        throw new UnsupportedOperationException("Switching to driver '" + name + "' needs a universal driver.");
    }

    default void switchToPreviousDriver() {
        throw new UnsupportedOperationException("Switching back to the previous driver needs a universal driver.");
    }

    /**
     * Window switching with a timeout.
     */
    interface TargetLocator extends WebDriver.TargetLocator {

        /**
         * Retries {@link #window(String)} until the timeout (ms) has passed, then rethrows the last failure.
         */
        default WebDriver window(String nameOrHandle, Long timeoutMillis) {
            // A null timeout counts as zero: one attempt, then the first NoSuchWindowException is
            // rethrown. With 200 ms and a window that appears after 120 ms, the attempt near 150
            // ms succeeds.
            long deadline = System.currentTimeMillis() + (timeoutMillis == null ? 0 : timeoutMillis);
            while (true) {
                try {
                    return window(nameOrHandle);
                } catch (NoSuchWindowException e) {
                    // Only NoSuchWindowException is retried; any other exception propagates at
                    // once.
                    if (System.currentTimeMillis() >= deadline) {
                        throw e;
                    }
                    try {
                        // Polls every 50 ms, so the real wait can pass the deadline by up to one
                        // interval plus the time of the call.
                        Thread.sleep(50);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag and gives up with the window failure, not
                        // with the interruption.
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                }
            }
        }

        static Driver.TargetLocator of(WebDriver.TargetLocator t) {
            // A locator that already has the timeout is returned unchanged, so wrapping it again
            // adds no layer.
            if (t instanceof Driver.TargetLocator) {
                return (Driver.TargetLocator) t;
            }
            // Each method forwards to t, so the retrying window(name, timeout) repeats the wrapped
            // window(name) calls.
            return new Driver.TargetLocator() {
                @Override
                public WebDriver frame(int index) {
                    return t.frame(index);
                }

                @Override
                public WebDriver frame(String nameOrId) {
                    return t.frame(nameOrId);
                }

                @Override
                public WebDriver frame(WebElement frameElement) {
                    return t.frame(frameElement);
                }

                @Override
                public WebDriver parentFrame() {
                    return t.parentFrame();
                }

                @Override
                public WebDriver window(String nameOrHandle) {
                    return t.window(nameOrHandle);
                }

                @Override
                public WebDriver defaultContent() {
                    return t.defaultContent();
                }

                @Override
                public WebElement activeElement() {
                    return t.activeElement();
                }

                @Override
                public Alert alert() {
                    return t.alert();
                }
            };
        }
    }
}
