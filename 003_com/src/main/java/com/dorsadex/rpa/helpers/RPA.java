package com.dorsadex.rpa.helpers;

import com.google.common.collect.ImmutableMap;
import com.dorsadex.rpa.driver.Driver;
import com.dorsadex.rpa.exception.RPAException;
import com.dorsadex.rpa.helpers.utils.ApiUtils;

import groovy.lang.Closure;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * This class represents a main script RPA interface and it contains various methods to automate launching the web site,
 * enter credentials, clicking elements and perform other GUI interaction operations.
 *
 * Note that all these method use {@link Driver} which in turn uses standard Selenium {@link WebDriver}, therefore
 * all the Selenium API may be used.
 */
public class RPA {

    /**
     * Within this class the logger is used only for the deprecation warnings.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RPA.class);

    /**
     * Action name for the agent to obtain text data from clipboard.
     */
    public static final String ACTION_GET_CLIPBOARD_TEXT = "ACTION_GET_CLIPBOARD_TEXT";

    /**
     * Action name for the agent to obtain text data from selected text.
     */
    public static final String ACTION_COPY_SELECTED_TEXT = "ACTION_COPY_SELECTED_TEXT";

    /**
     * Action name for the agent to perform 'select all' and obtain text data from current window.
     */
    public static final String ACTION_SELECT_ALL_TEXT_AND_COPY = "ACTION_SELECT_ALL_TEXT_AND_COPY";

    /**
     * Action name for the agent to perform 'copy all text' for putty window.
     */
    public static final String ACTION_PUTTY_COPY_ALL_TEXT = "ACTION_PUTTY_COPY_ALL_TEXT";

    /**
     * Default timeout in milliseconds for switching to an existing window.
     */
    public static final long SWITCH_WINDOW_TIMEOUT = 100;

    /**
     * All members are static, so the class is never instantiated.
     */
    private RPA() {
    }

    /**
     * Helper method that returns an object of type {@link Driver} in order to use it to make Selenium methods
     * calls from the script. To do that we must first find the active driver and then return it.
     *
     * @return A driver instance that represents a single window or tab in a web browser or a desktop element
     *         depending on the current driver setting.
     */
    public static Driver driver() {
        return ApiUtils.driver();
    }

    /**
     * Returns an object of the class {@code Keyboard} to describe the interface for low level interaction with a keyboard.
     *
     * @return the {@code Keyboard} instance
     */
    public static RobotsKeyboard keyboard() {
        // A new wrapper is created on each call around the current driver's keyboard.
        return new RobotsKeyboard(driver().getKeyboard());
    }

    /**
     * Returns an object of class {@code Mouse} to describe the interface for low level interaction with a mouse.
     *
     * @return the {@code Mouse} instance
     */
    public static RobotsMouse mouse() {
        // A new wrapper is created on each call around the current driver's mouse.
        return new RobotsMouse(driver().getMouse());
    }

    /**
     * Returns an object of class {@code TargetLocator} to describe the inteface for finding the target browser window.
     *
     * @return the {@code TargetLocator} instance
     */
    public static Driver.TargetLocator switchTo() {
        return driver().switchTo();
    }

    /**
     * Returns an object of class {@code Window} to describe the interface for driver window commands.
     *
     * @return the {@code Window} instance
     */
    public static WebDriver.Window window() {
        return driver().manage().window();
    }

    /**
     * Minimizes the current window.
     */
    public static void minimizeWindow() {
        // Minimizing is done through a Groovy script on the current window rather than through the
        // window() API.
        Script.executeGroovyScript("return driver.switchTo().currentWindow().minimize()");
    }

    /**
     * Sets focus on existing window and returns it object. If there is no such window during <code>timeoutInMillis</code>
     * then an error will be thrown.
     *
     * @param titleOrDescriptor the window title or descriptor to known which window object must be returned
     * @param timeoutInMillis   the waiting time in milliseconds to switch to window
     * @return the current window
     */
    public static WebDriver.Window switchToExistingWindow(final String titleOrDescriptor, final Long timeoutInMillis) {
        // The wait is the caller's timeout in milliseconds. After the switch, window() returns the
        // window that is now current.
        switchTo().window(titleOrDescriptor, timeoutInMillis);
        return window();
    }

    /**
     * Sets focus on existing window and returns it object. If there is no such window during <code>100 ms</code>
     * then an error will be thrown.
     *
     * @param titleOrDescriptor the window title or descriptor to known which window object must be returned
     * @return the current window
     */
    public static WebDriver.Window switchToExistingWindow(final String titleOrDescriptor) {
        // Uses the 100 ms SWITCH_WINDOW_TIMEOUT default, so a window that is not already present
        // fails almost at once.
        switchTo().window(titleOrDescriptor, SWITCH_WINDOW_TIMEOUT);
        return window();
    }

    /**
     * Sets focus on the window with the given title or descriptor and returns it object.
     *
     * @param titleOrDescriptor the window title or descriptor to known which window object must be returned
     * @return the current window
     */
    public static WebDriver.Window window(final String titleOrDescriptor) {
        // Switches without an explicit timeout, then returns the window that is now current.
        switchTo().window(titleOrDescriptor);
        return window();
    }


    /**
     * Sends keys to a web element.
     *
     * @param value Text to send to element
     */
    public static void sendKeys(final Object value) {
        keyboard().sendKeys(value);
    }

    /**
     * Sends chord combination of keys to a web element.
     * <p>
     * You can use constants from {@link Keys}
     *
     * @param keys  Text to send to browser or another application
     */
    public static void sendKeys(final CharSequence... keys) {
        // Keys.chord presses the keys together and appends a release of all modifiers. For
        // example, chord(CONTROL, "a") sends Ctrl+A and then lets go of Ctrl.
        keyboard().sendKeys(Keys.chord(keys));
    }

    /**
     * Sends ENTER/RETURN key code.
     */
    public static void pressEnter() {
        // Keys.ENTER is a single CharSequence, so Java chooses the non-varargs sendKeys(Object)
        // overload here, not the chord overload. The same applies to every pressX method, since
        // Keys.chord already returns a String.
        sendKeys(Keys.ENTER);
    }

    /**
     * Sends TAB key code.
     */
    public static void pressTab() {
        sendKeys(Keys.TAB);
    }

    /**
     * Sends ESCAPE/ESC key code.
     */
    public static void pressEscape() {
        sendKeys(Keys.ESCAPE);
    }

    /**
     * Sends SPACE key code.
     */
    public static void pressSpace() {
        sendKeys(Keys.SPACE);
    }

    /**
     * Sends BACK_SPACE key code.
     */
    public static void pressBackSpace() {
        sendKeys(Keys.BACK_SPACE);
    }

    /**
     * Sends CTRL + A key code.
     */
    public static void pressCtrlA() {
        sendKeys(Keys.chord(Keys.CONTROL, "a"));
    }

    /**
     * Sends CTRL + C key code.
     */
    public static void pressCtrlC() {
        sendKeys(Keys.chord(Keys.CONTROL, "c"));
    }

    /**
     * Sends CTRL + V key code.
     */
    public static void pressCtrlV() {
        sendKeys(Keys.chord(Keys.CONTROL, "v"));
    }

    /**
     * Sends CTRL + X key code.
     */
    public static void pressCtrlX() {
        sendKeys(Keys.chord(Keys.CONTROL, "x"));
    }

    /**
     * Sends CTRL + Z key code.
     */
    public static void pressCtrlZ() {
        sendKeys(Keys.chord(Keys.CONTROL, "z"));
    }

    /**
     * Sends CTRL + SHIFT + Z key code.
     */
    public static void pressCtrlShiftZ() {
        sendKeys(Keys.chord(Keys.CONTROL, Keys.SHIFT, "z"));
    }

    /**
     * Sends ALT + F4 key code.
     */
    public static void pressAltF4() {
        sendKeys(Keys.chord(Keys.ALT, Keys.F4));
    }

    /**
     * Launch desktop application and get focus on it.
     *
     * @param url                  the path of the application to launch
     * @param focusAfterGetTimeout the timeout for getting focus after launch
     * @param focusAfterGetPolling the polling interval for getting focus after launch
     * @return the process handler
     */
    public static Integer openAndFocus(final String url,
                                       final long focusAfterGetTimeout,
                                       final long focusAfterGetPolling) {
        try {
            // These three settings apply only to the get call below. The finally block always
            // resets them to false, 0 and 250, even when get throws. Any values that were set
            // before this call are therefore not restored.
            ApiUtils.desktopDriver().manage().set("focusAfterGet", Boolean.TRUE.toString());
            ApiUtils.desktopDriver().manage().set("focusAfterGetTimeout", Long.toString(focusAfterGetTimeout));
            ApiUtils.desktopDriver().manage().set("focusAfterGetPolling", Long.toString(focusAfterGetPolling));
            return ApiUtils.desktopDriver().get(url);
        } finally {
            // The reset uses fixed values rather than the caller's previous ones, so later
            // launches go back to no focus wait.
            ApiUtils.desktopDriver().manage().set("focusAfterGet", Boolean.FALSE.toString());
            ApiUtils.desktopDriver().manage().set("focusAfterGetTimeout", Long.toString(0));
            ApiUtils.desktopDriver().manage().set("focusAfterGetPolling", Long.toString(250));
        }
    }

    /**
     * Loads a web page in the current browser session.
     * <p>
     * URL can be tweaked according to rules of {@link Driver#get(String)} method.
     * </p>
     *
     * @param url a URL which will be in use for loading
     * @return the operation result, which depends of the driver type
     */
    public static Integer open(final Object url) {
        // The object is converted to a String and handled by the String overload.
        return open(ApiUtils.toString(url));
    }

    /**
     * Loads a web page in the current browser session.
     * <p>
     * URL can be tweaked according to rules of {@link Driver#get(String)} method.
     * </p>
     *
     * @param url a URL which will be in use for loading
     * @return the operation result, which depends of the driver type
     */
    public static Integer open(final String url) {
        return driver().load(url);
    }

    /**
     * Loads a web page in Firefox browser instance.
     * <p>
     * URL can be tweaked according to rules of {@link Driver#get(String, String)} method.
     * </p>
     *
     * @param url a URL which will be in use for loading
     */
    public static void openFirefox(String url) {
        driver().get(url, "firefox");
    }

    /**
     * Perform an action on the Firefox browser.
     *
     * @param closure a closure that stores some logic to perform some operations on the specified web browser.
     */
    public static void inFirefox(Closure closure) {
        // The universal driver is checked first. The closure runs against the switched driver, and
        // the previous driver is restored after it returns.
        ApiUtils.checkUniversalDriver();
        driver().switchDriver("firefox");
        closure.call();
        driver().switchToPreviousDriver();
    }

    /**
     * Loads a web page in Internet Explorer browser instance.
     * <p>
     * URL can be tweaked according to rules of {@link Driver#get(String, String)} method.
     * </p>
     *
     * @param url a URL which will be in use for loading
     */
    public static void openIE(String url) {
        driver().get(url, "internet explorer");
    }

    /**
     * Perform an action on the Internet Explorer  browser.
     *
     * @param closure a closure that stores some logic to perform some operations on the specified web browser.
     */
    public static void inIE(Closure closure) {
        // Same switch, run and restore sequence as inFirefox, using the "internet explorer"
        // driver.
        ApiUtils.checkUniversalDriver();
        driver().switchDriver("internet explorer");
        closure.call();
        driver().switchToPreviousDriver();
    }

    /**
     * Loads a web page in Chrome browser instance.
     * <p>
     * URL can be tweaked according to rules of {@link Driver#get(String, String)} method.
     * </p>
     *
     * @param url a URL which will be in use for loading
     */
    public static void openChrome(String url) {
        driver().get(url, "chrome");
    }

    /**
     * Loads a web page in Edge browser instance.
     * <p>
     * URL can be tweaked according to rules of {@link Driver#get(String, String)} method.
     * </p>
     *
     * @param url a URL which will be in use for loading
     */
    public static void openEdge(String url) {
        driver().get(url, "MicrosoftEdge");
    }

    /**
     * Perform an action on the Chrome browser.
     *
     * @param closure a closure that stores some logic to perform some operations on the specified web browser.
     */
    public static void inChrome(Closure closure) {
        // Same switch, run and restore sequence, using the "chrome" driver.
        ApiUtils.checkUniversalDriver();
        driver().switchDriver("chrome");
        closure.call();
        driver().switchToPreviousDriver();
    }

    /**
     * Perform an action on the Desktop.
     *
     * @param closure a closure that stores some logic to perform some operations on the specified desktop.
     */
    public static void inDesktop(Closure closure) {
        // Same switch, run and restore sequence, using the "desktop" driver.
        ApiUtils.checkUniversalDriver();
        driver().switchDriver("desktop");
        closure.call();
        driver().switchToPreviousDriver();
    }

    /**
     * Perform an action on the Edge browser.
     *
     * @param closure a closure that stores some logic to perform some operations on the specified web browser.
     */
    public static void inEdge(Closure closure) {
        // Same switch, run and restore sequence, using the "MicrosoftEdge" driver.
        ApiUtils.checkUniversalDriver();
        driver().switchDriver("MicrosoftEdge");
        closure.call();
        driver().switchToPreviousDriver();
    }

    /**
     * Loads a web page in the current browser session.
     *
     * @param absoluteUrl an absolute URL of the web page to be loaded
     */
    public static void open(final URL absoluteUrl) {
        // This overload goes through ApiUtils.webDriver() rather than driver() and returns no
        // result.
        ApiUtils.webDriver().get(absoluteUrl.toString());
    }

    /**
     * Close web browsing context or window.
     */
    public static void close() {
        driver().close();
    }

    /**
     * Refresh web page in the current browser session.
     */
    public static void refresh() {
        driver().navigate().refresh();
    }

    /**
     * Go one page back in the current browser session.
     */
    public static void back() {
        driver().navigate().back();
    }

    /**
     * Go one page forward in the current browser session.
     */
    public static void forward() {
        driver().navigate().forward();
    }

    /**
     * Gets the title of the current page.
     *
     * @return the title of the current page
     */
    public static String title() {
        return driver().getTitle();
    }

    /**
     * Waits for determined number of milliseconds.
     *
     * @param timeToWait time to wait in millis
     */
    public static void sleep(final long timeToWait) {
        // Interruption restores the thread's interrupt flag before rethrowing, so callers further
        // up can still see it.
        try {
            Thread.sleep(timeToWait);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RPAException(e.getMessage(), e);
        }
    }

    /**
     * Returns enhanced {@link UiElement}.
     *
     * @param webElement - enhanced web element.
     * @return {@link UiElement}.
     */
    public static UiElement $(final WebElement webElement) {
        // null passes through as null, and an existing UiElement is returned as is so it is never
        // wrapped twice.
        if (webElement == null) {
            return null;
        }
        if (webElement instanceof UiElement) {
            return (UiElement) webElement;
        }
        return new UiElement(webElement);
    }

    /**
     * Checks the existence of the specified css selector on the page.
     *
     * @param cssSelector target CSS selector
     * @return true if the target element is present even if it is invisible or empty
     */
    public static boolean exists(final String cssSelector) {
        return exists(By.cssSelector(cssSelector));
    }

    /**
     * Checks the existence of the specified Selenium selector on the page.
     *
     * @param seleniumSelector target Selenium selector
     * @return true if the target element is present even if it is invisible or empty
     */
    public static boolean exists(final By seleniumSelector) {
        // findElements returns an empty list rather than throwing, so no match gives false. It may
        // still wait for the implicit wait timeout first.
        return $$(seleniumSelector).size() != 0;
    }

    /**
     * Performs search to get web page element according to specified CSS selector.
     * Functionality of this method is similar to query selectors.
     * In case when selector yields multiple items then only first item will be returned.
     *
     * @param cssSelector target CSS Selector
     * @return {@link WebElement} element that matches particular css selector
     */
    public static UiElement $(final String cssSelector) {
        return $(By.cssSelector(cssSelector));
    }

    /**
     * Performs search to get web page element according to specified Selenium selector instance.
     * Functionality of this method is similar to query selectors.
     * In case when selector yields multiple items then only first item will be returned.
     *
     * @param seleniumSelector target Selenium Selector
     * @return {@link WebElement} element that matches particular css selector
     */
    public static UiElement $(final By seleniumSelector) {
        return getElement(seleniumSelector);
    }

    /**
     * Returns a {@link WebElement} in a specific position found by the specified Selenium selector.
     *
     * @param seleniumSelector target Selenium Selector
     * @param index            index of the element that matches particular css selector
     * @return {@link WebElement} element that matches particular css selector
     */
    public static UiElement $(final By seleniumSelector, final int index) {
        return getElement(seleniumSelector, index);
    }

    /**
     * Returns a {@link WebElement} in a specific position found by the specified Selenium selector.
     *
     * @param cssSelector target CSS Selector
     * @param index       index of the element that matches particular css selector
     * @return {@link WebElement} element that matches particular css selector
     */
    public static UiElement $(final String cssSelector, final int index) {
        return $(By.cssSelector(cssSelector), index);
    }

    /**
     * Returns a instance of {@link UiElementCollection}, for provided web elements.
     *
     * @param webElements a list of web element items to work with {@link UiElementCollection}
     * @return a list of web elements
     */
    public static UiElementCollection $$(final Collection<? extends WebElement> webElements) {
        return new UiElementCollection(webElements);
    }

    /**
     * Returns a list of web elements, for provided CSS selector.
     *
     * @param cssSelector target CSS Selector
     * @return an instance of {@link UiElementCollection}
     */
    public static UiElementCollection $$(final String cssSelector) {
        return $$(By.cssSelector(cssSelector));
    }

    /**
     * Returns a list of web elements, for provided Selenium selector instance.
     *
     * @param seleniumSelector target Selenium Selector
     * @return an instance of {@link UiElementCollection}
     */
    public static UiElementCollection $$(final By seleniumSelector) {
        return getElements(seleniumSelector);
    }

    public static UiElement getElement(final By criteria) {
        // findElement throws when nothing matches, so this never returns null for a missing
        // element.
        return $(driver().findElement(criteria));
    }

    /**
     * Only the upper bound is checked here. A negative index passes the check and is rejected by
     * List.get.
     */
    public static UiElement getElement(final By criteria, final int index) {
        final List<WebElement> elements = driver().findElements(criteria);
        if (elements.size() > index) {
            return $(elements.get(index));
        }
        // The message carries the criteria, match count and requested index. For example, index 3
        // with 2 matches reports size 2, index 3.
        throw new IndexOutOfBoundsException("Criteria : " + criteria.toString() + " , size : " + elements.size() + " index : " + index);
    }

    public static UiElementCollection getElements(final By criteria) {
        // An empty match gives an empty collection, not an error.
        final List<WebElement> elements = driver().findElements(criteria);
        return $$(elements);
    }

    /**
     * If an application has a alert window opened, this method confirms it, interpreting it as press OK button. If there
     * is no an alert window when this method is called, the method waits for the fluent wait timeout of the current
     * {@code Driver} for a window to appear.
     *
     * @return the text that was retrieved from the actual alert
     */
    public static String confirm() {
        return confirm(null);
    }

    /**
     * If an application has a alert window opened, this method confirms it, interpreting it as press OK button. If there
     * is no an alert window when this method is called, the method waits for the fluent wait timeout of the current
     * {@code Driver} for a window to appear. The alert text is then checked against the expected text.
     *
     * @param expectedDialogText an expectation dialog text
     * @return the text that was retrieved from the actual alert
     */
    public static String confirm(final String expectedDialogText) {
        // The text is read before accept because the alert is gone once it is handled. The
        // expected-text check runs after accept, so the alert is closed even when the check fails.
        // If no alert appears within the fluent wait timeout, until throws a timeout exception.
        final Alert alert = RPA.fluentWait().until(ExpectedConditions.alertIsPresent());
        final String actualDialogText = alert.getText();
        alert.accept();
        ApiUtils.checkText(expectedDialogText, actualDialogText);
        return actualDialogText;
    }

    /**
     * If an application has a alert window opened, this method dismisses it, interpreting it as press Cancel button.
     * If there is no an alert window when this method is called, the method waits for the fluent wait timeout of the
     * current {@code Driver} for a window to appear.
     *
     * @return the text that was retrieved from the actual alert
     */
    public static String dismiss() {
        return dismiss(null);
    }

    /**
     * If an application has a alert window opened, this method dismisses it, interpreting it as press Cancel button.
     * If there is no an alert window when this method is called, the method waits for the fluent wait timeout of the
     * current {@code Driver} for a window to appear. The alert text is then checked against the expected text.
     *
     * @param expectedDialogText an expectation dialog text
     * @return the text that was retrieved from the actual alert
     */
    public static String dismiss(final String expectedDialogText) {
        // Same order as confirm: read the text, dismiss, then check, so a mismatch never leaves
        // the dialog open.
        final Alert alert = RPA.fluentWait().until(ExpectedConditions.alertIsPresent());
        final String actualDialogText = alert.getText();
        alert.dismiss();
        ApiUtils.checkText(expectedDialogText, actualDialogText);
        return actualDialogText;
    }

    /**
     * Gets currently focused web element.
     *
     * @return {@link UiElement}
     */
    public static UiElement getFocusedElement() {
        ApiUtils.checkWebOrUniversalDriver();
        // document.activeElement is wrapped by $, so a null result from the script comes back as
        // null rather than a wrapped element.
        return $((WebElement) Script.executeJavaScript("return document.activeElement"));
    }

    /**
     * Returns a new instance of FluentWait for the context.
     *
     * @deprecated use {@link #fluentWait()}
     */
    @Deprecated
    public static FluentWait<WebDriver> Wait() {
        return fluentWait();
    }

    /**
     * Gets a new instance of FluentWait for the context.
     *
     * @return a new instance of FluentWait
     */
    public static FluentWait<WebDriver> fluentWait() {
        // A new wait is built on every call from the current context values. A later
        // setFluentWaitTimeout has no effect on waits already returned.
        return new FluentWait<WebDriver>(driver())
                .withTimeout(getFluentWaitTimeout(), TimeUnit.MILLISECONDS)
                .pollingEvery(getFluentWaitPollingInterval(), TimeUnit.MILLISECONDS);
    }

    /**
     * Returns an instance of Actions class.
     * <p>
     * This class includes an API allowing you to build up actions to perform.
     * Let's imagine possible composite form of mouse and keyboard actions. Possible actions following this:
     * modifier key, click, move and so on... It means that Actions class methods should be invoked in a strict sequence.
     * For instance, xAction = this.actions().moveToElement(firstElement) at first.
     * Then call xAction.click() and, finally, build action likely "xActionPerform = xAction.build()".
     * Thus, chain performing of these actions looks as: "xAction.perform() = this.actions().moveToElement(addButton).click().build().perform()".
     * <p>
     *
     * @return Actions
     */
    public static Actions actions() {
        return new Actions(driver());
    }

    /**
     * Performs zoom by scaling up or down page elements.
     *
     * @param factor a scale factor by which the page elements should be scaled
     */
    public static void zoom(final double factor) {
        ApiUtils.checkWebOrUniversalDriver();
        // The page is scaled by a CSS transform on body, not by browser zoom. With factor 1.5 the
        // content is drawn at 150%. The origin "0 0" keeps the top-left corner fixed so the
        // content grows right and down.
        Script.executeJavaScript("document.body.style.transform = 'scale(' + arguments[0] + ')';document.body.style.transformOrigin = '0 0';", factor);
    }

    /**
     * Returns a list of logs related to the current driver session given some filter criteria. A source of logs is determined by the {@code logType} parameter.
     *
     * @param logType the logs type should be considered for generating a list of logs
     * @return a list of logs according to criteria
     */
    public static List<String> getDriverLogs(final LogType logType) {
        // Level.ALL keeps every entry regardless of severity.
        return getDriverLogs(logType, Level.ALL);
    }

    /**
     * Returns a list of logs related to the current driver session given some filter criteria. A source of logs is determined by the {@code logType} parameter.
     *
     * @param logType  the logs type should be considered for generating a list of logs
     * @param logLevel the logging level for generating log entries which will have this logging level set or whose levels will be higher
     * @return a list of logs according to criteria
     */
    public static List<String> getDriverLogs(final LogType logType, final Level logLevel) {
        try {
            // filter keeps entries at logLevel or above. Drivers that do not implement the logs
            // API throw UnsupportedOperationException and get an empty list instead.
            final List<LogEntry> logs = driver().manage().logs().get(logType.value()).filter(logLevel);
            return Arrays.asList(ApiUtils.toStringArray(logs));
        } catch (UnsupportedOperationException ignore) {
            //if Logs API is not implemented then simply return an empty list instead of an error
            return Collections.emptyList();
        }
    }

    /**
     * Returns a handler to the main window.
     *
     * @deprecated use the official API {@link #switchTo()}
     */
    @Deprecated
    public static String switchToRootWindow() {
        return driver().switchToRootWindow();
    }

    /**
     * Returns a handler to the last opened window.
     *
     * @deprecated use the official API {@link #switchTo()}
     */
    @Deprecated
    public static String switchToLastWindow() {
        return driver().switchToLastWindow();
    }

    /**
     * Returns a handler to the previous opened window.
     *
     * @deprecated use the official API {@link #switchTo()}
     */
    @Deprecated
    public static String switchToPrevWindow() {
        return driver().switchToPrevWindow();
    }

    /**
     * Returns a handler to the next opened window.
     *
     * @deprecated use the official API {@link #switchTo()}
     */
    @Deprecated
    public static String switchToNextWindow() {
        return driver().switchToNextWindow();
    }

    /**
     * Opens a new blank window/tab and returns its handler.
     *
     * @return a handler to the new window/tab
     */
    public static String openNewWindow() {
        // Opening a window needs a web or universal driver; the check runs before the driver call.
        ApiUtils.checkWebOrUniversalDriver();
        return driver().openNewWindow();
    }

    /**
     * Opens a new window/tab, loads the given URL in it and returns the handler of the new window/tab.
     *
     * @param url the URL to open
     * @return a handler to a new tab
     */
    public static String openLinkInNewWindow(final String url) {
        // The new window is opened before open(url) is called. The returned handler is the one
        // from openNewWindow, not from the page load.
        final String handler = openNewWindow();
        open(url);
        return handler;
    }

    /**
     * Opens the link found by the selector in a new window/tab.
     *
     * @param selector the selector of the link to open
     * @return a handler to a new tab
     */
    public static String openLinkInNewWindow(final By selector) {
        return driver().openLinkInNewWindow(selector);
    }

    /**
     * Gets the fluent wait timeout in milliseconds.
     *
     * @return the current fluent wait value
     */
    public static long getFluentWaitTimeout() {
        return ApiUtils.driverContext().getFluentWaitTimeout();
    }

    /**
     * Sets the specified fluent wait timeout in milliseconds.
     *
     * @param fluentWaitTimeout the new value to be set
     */
    public static void setFluentWaitTimeout(final long fluentWaitTimeout) {
        ApiUtils.driverContext().setFluentWaitTimeout(fluentWaitTimeout);
    }

    /**
     * Gets the current fluent wait polling interval in milliseconds.
     *
     * @return the current fluent wait pollingInterval value
     */
    public static long getFluentWaitPollingInterval() {
        return ApiUtils.driverContext().getFluentWaitPollingInterval();
    }

    /**
     * Sets the specified fluent wait polling interval in milliseconds.
     *
     * @param fluentWaitPollingInterval the new value to be set
     */
    public static void setFluentWaitPollingInterval(final long fluentWaitPollingInterval) {
        ApiUtils.driverContext().setFluentWaitPollingInterval(fluentWaitPollingInterval);
    }

    /**
     * Returns an object of interface {@link WebDriver.Timeouts} describing the interface a user depicting to manipulate
     * the timeouts of an instance. This is driver wide timeout configuration object.
     *
     * @return the instance of {@link WebDriver.Timeouts}
     */
    public static WebDriver.Timeouts timeouts() {
        return driver().manage().timeouts();
    }

    /**
     * Sets the specified timeout on current {@link Driver} session for all wait operations. Are included here:
     * the fluent wait timeout,
     * set the amount of time the driver should wait when searching for an element if it is not immediately present.
     * set the amount of time to wait for a page load to complete before throwing an error.
     * set the amount of time to wait for an asynchronous script to finish execution before throwing an error
     *
     * @param timeout the timeout to set in milliseconds
     * @return the instance of {@link WebDriver.Timeouts}
     */
    public static WebDriver.Timeouts timeouts(final long timeout) {
        // The fluent wait timeout is stored in the driver context first. After that, the implicit,
        // page-load and script timeouts are all set to the same value. With 5000, every wait kind
        // allows 5 seconds.
        setFluentWaitTimeout(timeout);
        return timeouts().implicitlyWait(timeout, TimeUnit.MILLISECONDS)
                .pageLoadTimeout(timeout, TimeUnit.MILLISECONDS)
                .setScriptTimeout(timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Specifies the amount of time the driver should wait when searching for an element if it is not immediately present.
     *
     * @param timeout the amount of time to wait in milliseconds.
     * @return the instance of {@link WebDriver.Timeouts}
     */
    public static WebDriver.Timeouts implicitlyWaitTimeout(final long timeout) {
        return timeouts().implicitlyWait(timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets the amount of time to wait for a page load to complete before throwing an error.
     * @param timeout the amount of time to wait in milliseconds.
     * @return the instance of {@link WebDriver.Timeouts}
     */
    public static WebDriver.Timeouts pageLoadTimeout(final long timeout) {
        return timeouts().pageLoadTimeout(timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns a interface to the operations to manage the given amount of time to wait for an asynchronous script to
     * finish execution before throwing an error.
     * @param timeout the timeout how long to wait in milliseconds.
     * @return the instance of {@link WebDriver.Timeouts}
     */
    public static WebDriver.Timeouts scriptTimeout(final long timeout) {
        return timeouts().setScriptTimeout(timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Takes a screenshot of current window and returns it as a {@link BufferedImage}.
     *
     * @return the screenshot image
     * @see BufferedImage
     */
    public static BufferedImage screenshotAsImage() {
        // The screenshot bytes are decoded by ImageIO. read returns null when no installed reader
        // recognises the format, and an IOException is wrapped in RPAException.
        final byte[] screen = driver().getScreenshotAs(OutputType.BYTES);
        try {
            final InputStream inStream = new ByteArrayInputStream(screen);
            return ImageIO.read(inStream);
        } catch (IOException e) {
            throw new RPAException(e.getMessage(), e);
        }
    }

    /**
     * This method returns an instance of {@link RobotClipboard} which may be useful for working with a system clipboard.
     *
     * @return the instance of {@link RobotClipboard}
     */
    public static RobotClipboard clipboard() {
        // A new clipboard helper is created on each call, so nothing is kept between calls.
        return new RobotClipboard();
    }

    /**
     * This method cleans the content of system clipboard.
     */
    public static void cleanClipboard() {
        clipboard().cleanClipboard();
    }

    /**
     * <p>Gets the content of clipboard and returns its text to script level.
     * Please note that this is not always reliable due to some technical problems.</p>
     *
     * @return text from clipboard.
     */
    public static String clipboardText() {
        return clipboard().clipboardText();
    }

    /**
     * Copy selected text in the application and return the clipboard text value.
     * Please note that this is not always reliable due to some technical problems.
     *
     * @return text from clipboard.
     */
    public static String copySelectedText() {
        return clipboard().copySelectedText();
    }

    /**
     * Select all text in the current window, copy it and return the clipboard text value.
     * Please note that this is not always reliable due to some technical problems.
     *
     * @return text from clipboard.
     */
    public static String selectAllTextAndCopy() {
        return clipboard().selectAllTextAndCopy();
    }

    /**
     * Sets the content of clipboard and allows you to specify some text to store within the clipboard from script level.
     * <p>Please note that this is not always reliable due to some technical problems.</p>
     *
     * @param text the text data to be put into the clipboard.
     */
    public static void setClipboardText(String text) {
        clipboard().setClipboardText(text);
    }

    /**
     * Copies all text content of the PuTTY window and returns it to script level.
     *
     * @return text from clipboard.
     */
    public static String copyPuttyWindowText() {
        // The action constant is passed as the attribute name, and the returned attribute value is
        // the copied text.
        return ApiUtils.desktopDriver().findElement(By.cssSelector("")).getAttribute(ACTION_PUTTY_COPY_ALL_TEXT);
    }

    /**
     * Send text file to RPA Agent and returns absolute path to the file on the fly.
     *
     * @param textContent the content to save
     * @return absolute path
     */
    public static String sendToAgent(String textContent) {
        // Spring's Assert.notNull throws IllegalArgumentException with this message when the text
        // is null, before anything reaches the agent.
        Assert.notNull(textContent, "Text content should be defined.");
        // Text is encoded as UTF-8 before sending. The agent writes it to a temp file with a
        // ".txt" suffix.
        return sendToAgent(textContent.getBytes(StandardCharsets.UTF_8), "temp-", ".txt");
    }

    /**
     * Send data (binary file) to RPA Agent and returns absolute path to the file on the fly.
     *
     * @param fileData the content to save
     * @return absolute path
     */
    public static String sendToAgent(byte[] fileData) {
        Assert.notNull(fileData, "File data should be defined.");
        // Binary content goes to a temp file with a ".data" suffix.
        return sendToAgent(fileData, "temp-", ".data");
    }

    /**
     * Send text file to RPA Agent to particular location.
     *
     * @param textContent the content to save
     * @param filePath    the absolute path to the file.
     * @return absolute path
     */
    public static String sendToAgent(String textContent, String filePath) {
        Assert.notNull(textContent, "Text content should be defined.");
        // Same UTF-8 encoding as the temp-file variant, but written to the given path.
        return sendToAgent(textContent.getBytes(StandardCharsets.UTF_8), filePath);
    }

    /**
     * Send data (binary file) to RPA Agent and returns absolute path to the file.
     *
     * @param fileData the content to save
     * @param filePath the absolute path to the file.
     * @return absolute path
     */
    public static String sendToAgent(byte[] fileData, String filePath) {
        // The script runs on the agent through the desktop driver as Groovy, and the map binds
        // filePath and fileData as script variables. The file is deleted and recreated before
        // writing, so any existing content at that path is replaced, not appended to. Missing
        // parent folders are created first. A script that yields null is turned into
        // IllegalStateException below.
        final Object res = ApiUtils.desktopDriver().executeScript(
                "import com.google.common.io.Files; \n" +
                        "import org.apache.commons.codec.binary.Base64; \n\n" +
                        "File file = new File(\"${filePath}\"); \n" +
                        "File folder = file.getParentFile(); \n" +
                        "if (folder != null) folder.mkdirs(); \n" +
                        "file.delete(); \n" +
                        "file.createNewFile(); \n" +
                        "byte[] data = fileData; \n" +
                        "Files.write(data, file); \n" +
                        "return file.getAbsolutePath();", "GROOVY", ImmutableMap.of("filePath", filePath, "fileData", fileData));

        // A null result from the agent is reported as IllegalStateException rather than returned.
        if (res == null) {
            throw new IllegalStateException("RPA Agent return NULL result when send file");
        }
        return res.toString();
    }

    /**
     * Send data (binary file) to RPA Agent and returns absolute path to the file on the fly.
     *
     * @param filePrefix the prefix for randomly generated file template e.g. "temp-".
     * @param fileSuffix the suffix for randomly generated file template e.g. ".pdf".
     * @param fileData   the content to save
     * @return absolute path
     */
    public static String sendToAgent(byte[] fileData, String filePrefix, String fileSuffix) {
        // File.createTempFile on the agent picks a unique name from prefix and suffix, so repeated
        // calls never overwrite each other. Java requires a prefix of at least three characters,
        // which the "temp-" default meets. A null suffix gives ".tmp".
        final Object res = ApiUtils.desktopDriver().executeScript(
                "import com.google.common.io.Files; \n" +
                        "import org.apache.commons.codec.binary.Base64; \n\n" +
                        "File tmp = File.createTempFile(\"${filePrefix}\", \"${fileSuffix}\"); \n" +
                        "byte[] binaryData = fileData; \n" +
                        "Files.write(binaryData, tmp); \n" +
                        "return tmp.getAbsolutePath();", "GROOVY", ImmutableMap.of("filePrefix", filePrefix, "fileSuffix", fileSuffix, "fileData", fileData));

        if (res == null) {
            throw new IllegalStateException("RPA Agent return NULL result when send file");
        }
        return res.toString();
    }

    /**
     * Downloads the data as byte array from the RPA Agent.
     *
     * @param filePath the absolute path to the file.
     * @return data in bytes.
     */
    public static byte[] downloadFileFromAgent(String filePath) {
        // The agent result is cast to byte[]. A result of any other type fails here with
        // ClassCastException before the null check.
        final byte[] res = (byte[]) ApiUtils.desktopDriver().executeScript(
                "import java.nio.file.Path; \n" +
                        "import java.nio.file.Paths;  \n" +
                        "import java.nio.file.Files; \n" +
                        "import org.apache.commons.codec.binary.Base64; \n\n" +
                        "Path pathToFile = Paths.get(\"${filePath}\"); \n" +
                        "byte[] data = Files.readAllBytes(pathToFile); \n" +
                        "return data;", "GROOVY", ImmutableMap.of("filePath", filePath));

        if (res == null) {
            throw new IllegalStateException("RPA Agent return NULL result when download file");
        }
        return res;
    }

    /**
     * Downloads the text file content as a UTF-8 string from the RPA Agent.
     *
     * @param filePath the absolute path to the file.
     * @return the text content of the file.
     */
    public static String downloadTextFileFromAgent(String filePath) {
        final byte[] bytes = downloadFileFromAgent(filePath);
        // Decoded as UTF-8, the same charset sendToAgent(String) uses to encode, so text sent and
        // read back matches.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Deletes the file at filePath on the agent through a Groovy script. FileUtils.deleteQuietly
     * does not throw when the file is missing. The boolean comes from parsing the script result.
     */
    public static boolean deleteFileOnAgent(String filePath) {
        final Object res = ApiUtils.desktopDriver().executeScript(
                "import org.apache.commons.io.FileUtils; \n\n" +
                        "File file = new File(\"${filePath}\"); \n" +
                        "FileUtils.deleteQuietly(file); \n", "GROOVY", ImmutableMap.of("filePath", filePath));

        if (res == null) {
            throw new IllegalStateException("RPA Agent return NULL result when delete file");
        }
        // parseBoolean gives true only for "true" in any case. Any other non-null result counts as
        // false.
        return Boolean.parseBoolean(res.toString());
    }

    /**
     * Downloads file to the RPA Agent and returns absolute path to the file on the fly.
     *
     * @param downloadLink the string representation of file link
     * @return absolute path
     */
    public static String downloadFileOnAgent(String downloadLink) {
        // isBlank rejects null, empty and whitespace-only links before any script is sent to the
        // agent.
        if (StringUtils.isBlank(downloadLink)) {
            throw new IllegalArgumentException("Download link should be defined and not blank.");
        }
        // The temp file takes its extension from the link. For a link ending in "report.pdf",
        // getExtension gives "pdf" and the file becomes "data-<random>.pdf". If the link has no
        // extension, the suffix is "." alone.
        final Object res = ApiUtils.desktopDriver().executeScript(
                "import org.apache.commons.io.FilenameUtils; \n" +
                        "import org.apache.commons.io.FileUtils; \n\n" +
                        "String extension = \".\" + FilenameUtils.getExtension(\"${downloadLink}\");\n" +
                        "File tmpFile = File.createTempFile(\"data-\", extension);\n" +
                        "FileUtils.copyURLToFile(new URL(\"${downloadLink}\"), tmpFile);\n" +
                        "return tmpFile.getAbsolutePath();", "GROOVY", ImmutableMap.of("downloadLink", downloadLink));

        if (res == null) {
            throw new IllegalStateException("RPA Agent return NULL result when downloading file from link: " + downloadLink);
        }
        return res.toString();
    }

    /**
     * Downloads file to the RPA Agent to particular location and returns the path to the file.
     *
     * @param downloadLink the string representation of file link
     * @param filePath     the file path
     * @return absolute path
     */
    public static String downloadFileOnAgent(String downloadLink, String filePath) {
        // Same blank check as the temp-file variant.
        if (StringUtils.isBlank(downloadLink)) {
            throw new IllegalArgumentException("Download link should be defined and not blank.");
        }
        // As with sendToAgent, the target is deleted and recreated with its parent folders before
        // the download, so the result replaces whatever was at filePath.
        final Object res = ApiUtils.desktopDriver().executeScript(
                "import org.apache.commons.io.FilenameUtils; \n" +
                        "import org.apache.commons.io.FileUtils; \n\n" +
                        "File file = new File(\"${filePath}\"); \n" +
                        "File folder = file.getParentFile(); \n" +
                        "if (folder != null) folder.mkdirs(); \n" +
                        "file.delete(); \n" +
                        "file.createNewFile(); \n" +
                        "FileUtils.copyURLToFile(new URL(\"${downloadLink}\"), file);\n" +
                        "return file.getAbsolutePath();", "GROOVY", ImmutableMap.of("filePath", filePath, "downloadLink", downloadLink));

        if (res == null) {
            throw new IllegalStateException("RPA Agent return NULL result when downloading file from link: " + downloadLink);
        }
        return res.toString();
    }

    /**
     * Switches between sending keys in raw mode and sending special keys.
     *
     * @param enable the flag defining the state to switch
     * @return the current driver
     */
    public static WebDriver switchSendRawKeysMode(final boolean enable) {
        // The IME engine name selects the mode: raw mode sends text as typed, and the other engine
        // interprets special keys.
        final String engine = enable ? "SEND_RAW_KEYS" : "SEND_SPECIAL_KEYS";
        ApiUtils.desktopDriver().manage().ime().activateEngine(engine);
        return driver();
    }

    /**
     * Sets the setting with the specified name to the value.
     *
     * @param setting the specified setting name
     * @param value   the value to which setting is set
     */
    public static void setOption(final String setting, final boolean value) {
        // Values are stored as the strings "true" or "false", which isOptionEnabled parses back.
        ApiUtils.desktopDriver().manage().set(setting, String.valueOf(value));
    }

    /**
     * Checks whether the desktop automation option is enabled.
     *
     * @param setting the specified setting name
     * @return the operation result
     */
    public static boolean isOptionEnabled(final String setting) {
        // parseBoolean treats a missing (null) or unknown setting as disabled. Only the string
        // "true" in any case reads as enabled.
        return Boolean.parseBoolean(ApiUtils.desktopDriver().manage().get(setting));
    }

    /**
     * DEPRECATED: Enable a mode of typing text on a specific location of the desktop.
     *
     * @deprecated use switchTo() API.
     */
    @Deprecated
    public static void enableTypeOnScreen() {
        LOGGER.warn("DEPRECATED: enableTypeOnScreen() is a deprecated functionality, use switchTo().window('window_selector') before typing");
        // Sets the desktop driver's "typeOnScreen" setting, which disableTypeOnScreen sets back to
        // false.
        ApiUtils.desktopDriver().manage().set("typeOnScreen", Boolean.TRUE.toString());
    }

    /**
     * DEPRECATED: Disable a mode of typing text on a specific location of the desktop.
     *
     * @deprecated use switchTo() API.
     */
    @Deprecated
    public static void disableTypeOnScreen() {
        LOGGER.warn("DEPRECATED: disableTypeOnScreen() is a deprecated functionality, use switchTo().window('window_selector') before typing");
        ApiUtils.desktopDriver().manage().set("typeOnScreen", Boolean.FALSE.toString());
    }

    /**
     * Sets a return type for desktop objects in JSON.
     */
    public static void setReturnTypeAsJSON() {
        // Stored as the "returnType" desktop setting, which setReturnTypeAsString overwrites with
        // "STRING".
        ApiUtils.desktopDriver().manage().set("returnType", "JSON");
    }

    /**
     * Sets a return type for desktop objects in String.
     */
    public static void setReturnTypeAsString() {
        ApiUtils.desktopDriver().manage().set("returnType", "STRING");
    }

}
