/*
 * Narrows Selenium's return types so callers get the internal element, target locator and options
 * types without casts. It also adds program loading, workspace-scoped window handles and
 * asynchronous script results. The nested Timeouts lets implementers write only the Duration
 * forms, since its TimeUnit forms convert and forward to them.
 */
package com.dorsadex.rpa.internal.api.driver;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.remote.Browser;

/**
 * A driver of the internal API: a Selenium WebDriver that also loads programs, reports the browser it
 * drives and takes named custom options.
 */
public interface WebDriver extends org.openqa.selenium.WebDriver, JavascriptExecutor {

    /**
     * Opens a URL or starts a program. Returns the process id when a program was started, else null.
     */
    Integer load(String urlOrPath);

    /**
     * Covariant override: implementations must return the internal WebElement type.
     */
    @Override
    com.dorsadex.rpa.internal.api.element.WebElement findElement(By by);

    Browser getBrowser();

    /**
     * The browser name of the real driver behind this one.
     */
    String getOriginalDriverName();

    /**
     * The workspace id selects which windows count; the Chrome driver ignores it and returns all
     * handles.
     */
    Set<String> getWindowHandles(String workspaceId);

    Object getAsyncScriptExecutionResult(long timeoutMs);

    @Override
    TargetLocator switchTo();

    @Override
    Options manage();

    interface TargetLocator extends org.openqa.selenium.WebDriver.TargetLocator {

        /**
         * Switches to a window; a null timeout leaves the wait to the driver.
         */
        org.openqa.selenium.WebDriver window(String nameOrHandle, Long timeout);
    }

    interface Options extends org.openqa.selenium.WebDriver.Options {

        /**
         * Custom options are plain strings, stored and read back by name.
         */
        void set(String name, String value);

        String get(String name);
    }

    /**
     * Implementers override the Duration forms; the TimeUnit forms call them.
     */
    interface Timeouts extends org.openqa.selenium.WebDriver.Timeouts {

        @Override
        default org.openqa.selenium.WebDriver.Timeouts implicitlyWait(long time, TimeUnit unit) {
            // toChronoUnit maps the TimeUnit, so 5 with SECONDS becomes a five-second Duration
            // passed to the Duration overload.
            return implicitlyWait(Duration.of(time, unit.toChronoUnit()));
        }

        @Override
        default org.openqa.selenium.WebDriver.Timeouts setScriptTimeout(long time, TimeUnit unit) {
            // The TimeUnit form is named setScriptTimeout but forwards to the Duration method
            // named scriptTimeout.
            return scriptTimeout(Duration.of(time, unit.toChronoUnit()));
        }

        @Override
        default org.openqa.selenium.WebDriver.Timeouts pageLoadTimeout(long time, TimeUnit unit) {
            return pageLoadTimeout(Duration.of(time, unit.toChronoUnit()));
        }
    }
}
