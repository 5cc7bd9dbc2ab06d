/*
 * Adapts Selenium's ChromeDriver to the internal WebDriver interface. The constructor swaps the
 * element converter so every element decoded from a driver response is a ChromeWebElement tied to
 * this driver, which lets findElement cast to the internal element type. switchTo and manage build
 * a fresh wrapper around Selenium's locator or options on each call, and the wrappers forward the
 * standard methods. Custom options live in a map owned by the driver, so values set through one
 * manage() call are read back through any later one. Program loading and workspaces reduce to
 * plain browser behaviour, and async script results raise an error.
 */
package com.dorsadex.rpa.internal.chrome.driver;

import com.dorsadex.rpa.internal.api.driver.WebDriver;
import com.dorsadex.rpa.internal.api.element.WebElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.WindowType;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.logging.Logs;
import org.openqa.selenium.remote.Browser;
import org.openqa.selenium.remote.JsonToWebElementConverter;
import org.openqa.selenium.remote.RemoteWebElement;

/**
 * ChromeDriver as a driver of the internal API. Every element it returns is a ChromeWebElement.
 */
public class ChromeWebDriver extends ChromeDriver implements WebDriver {

    /**
     * These options are never sent to chromedriver; they are only stored and returned by name, and
     * an unset name reads as null.
     */
    private final Map<String, String> customOptions = new HashMap<>();

    public ChromeWebDriver(ChromeDriverService service, Capabilities capabilities) {
        super(service, capabilities);
        // The converter is replaced inside the constructor, before any element is returned, so no
        // plain RemoteWebElement is handed out.
        setElementConverter(new JsonToWebElementConverter(this) {
            @Override
            protected RemoteWebElement newRemoteWebElement() {
                ChromeWebElement element = new ChromeWebElement();
                // The parent routes the element's own commands through this driver; the file
                // detector is the one the driver holds when the element is made.
                element.setParent(ChromeWebDriver.this);
                element.setFileDetector(getFileDetector());
                return element;
            }
        });
    }

    @Override
    public WebElement findElement(By by) {
        // The cast holds because of the element converter set in the constructor.
        return (WebElement) super.findElement(by);
    }

    /**
     * Opens the URL; no process is started, so there is no process id.
     */
    @Override
    public Integer load(String urlOrPath) {
        get(urlOrPath);
        return null;
    }

    @Override
    public Browser getBrowser() {
        return Browser.CHROME;
    }

    @Override
    public String getOriginalDriverName() {
        return Browser.CHROME.browserName();
    }

    /**
     * A browser has no workspaces: all its window handles are returned.
     */
    @Override
    public Set<String> getWindowHandles(String workspaceId) {
        // The workspace id is ignored.
        return getWindowHandles();
    }

    @Override
    public Object getAsyncScriptExecutionResult(long timeoutMs) {
        // Always throws, so callers must not use this method with a Chrome driver.
        throw new UnsupportedOperationException("Asynchronous script results are kept by the desktop driver only");
    }

    @Override
    public WebDriver.TargetLocator switchTo() {
        // A new wrapper is made on every call around Selenium's own locator.
        return new ChromeTargetLocator(super.switchTo());
    }

    @Override
    public WebDriver.Options manage() {
        // Each call wraps Selenium's options anew, but set and get reach the driver-wide
        // customOptions, so nothing is lost between calls.
        return new ChromeOptionsHandler(super.manage());
    }

    private class ChromeTargetLocator implements WebDriver.TargetLocator {

        private final org.openqa.selenium.WebDriver.TargetLocator locator;

        ChromeTargetLocator(org.openqa.selenium.WebDriver.TargetLocator locator) {
            this.locator = locator;
        }

        /**
         * The browser switches at once, so the timeout is not used.
         */
        @Override
        public org.openqa.selenium.WebDriver window(String nameOrHandle, Long timeout) {
            return locator.window(nameOrHandle);
        }

        @Override
        public org.openqa.selenium.WebDriver frame(int index) {
            return locator.frame(index);
        }

        @Override
        public org.openqa.selenium.WebDriver frame(String nameOrId) {
            return locator.frame(nameOrId);
        }

        @Override
        public org.openqa.selenium.WebDriver frame(org.openqa.selenium.WebElement frameElement) {
            return locator.frame(frameElement);
        }

        @Override
        public org.openqa.selenium.WebDriver parentFrame() {
            return locator.parentFrame();
        }

        @Override
        public org.openqa.selenium.WebDriver window(String nameOrHandle) {
            return locator.window(nameOrHandle);
        }

        @Override
        public org.openqa.selenium.WebDriver newWindow(WindowType typeHint) {
            return locator.newWindow(typeHint);
        }

        @Override
        public org.openqa.selenium.WebDriver defaultContent() {
            return locator.defaultContent();
        }

        @Override
        public org.openqa.selenium.WebElement activeElement() {
            return locator.activeElement();
        }

        @Override
        public Alert alert() {
            return locator.alert();
        }
    }

    private class ChromeOptionsHandler implements WebDriver.Options {

        private final org.openqa.selenium.WebDriver.Options options;

        ChromeOptionsHandler(org.openqa.selenium.WebDriver.Options options) {
            this.options = options;
        }

        @Override
        public void set(String name, String value) {
            // Setting a name again replaces its earlier value.
            customOptions.put(name, value);
        }

        @Override
        public String get(String name) {
            return customOptions.get(name);
        }

        @Override
        public void addCookie(Cookie cookie) {
            options.addCookie(cookie);
        }

        @Override
        public void deleteCookieNamed(String name) {
            options.deleteCookieNamed(name);
        }

        @Override
        public void deleteCookie(Cookie cookie) {
            options.deleteCookie(cookie);
        }

        @Override
        public void deleteAllCookies() {
            options.deleteAllCookies();
        }

        @Override
        public Set<Cookie> getCookies() {
            return options.getCookies();
        }

        @Override
        public Cookie getCookieNamed(String name) {
            return options.getCookieNamed(name);
        }

        @Override
        public org.openqa.selenium.WebDriver.Timeouts timeouts() {
            // Returns Selenium's own Timeouts, not the internal Timeouts interface.
            return options.timeouts();
        }

        @Override
        public ImeHandler ime() {
            return options.ime();
        }

        @Override
        public Window window() {
            return options.window();
        }

        @Override
        public Logs logs() {
            return options.logs();
        }
    }
}
