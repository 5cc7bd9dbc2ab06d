/*
 * Acts as one WebDriver that fronts several underlying drivers held by a NavigationState. Each
 * call first gets a driver from the state and then forwards to it. URL loads choose the driver by
 * URL, element lookups by the By selector, and scripts by their arguments. Async results always
 * come from the desktop driver, and most other calls go to whichever driver is current. switchTo()
 * and manage() return the locator and options given at construction, which resolve the current
 * driver themselves on each call. The typed findElementByX helpers build a By and reuse
 * findElement or findAllElements, so they follow the same selector routing.
 */
package com.dorsadex.rpa.internal.universal.driver;

import com.dorsadex.rpa.internal.api.driver.WebDriver;
import com.dorsadex.rpa.internal.script.ArgumentProcessor;
import com.dorsadex.rpa.internal.universal.state.NavigationState;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.HasInputDevices;
import org.openqa.selenium.interactions.Interactive;
import org.openqa.selenium.interactions.Keyboard;
import org.openqa.selenium.interactions.Mouse;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.interactions.internal.FindsByClassName;
import org.openqa.selenium.interactions.internal.FindsByCssSelector;
import org.openqa.selenium.interactions.internal.FindsById;
import org.openqa.selenium.interactions.internal.FindsByLinkText;
import org.openqa.selenium.interactions.internal.FindsByName;
import org.openqa.selenium.interactions.internal.FindsByTagName;
import org.openqa.selenium.interactions.internal.FindsByXPath;
import org.openqa.selenium.remote.Browser;

public class UniversalDriver implements WebDriver, HasInputDevices, TakesScreenshot,
        FindsById, FindsByClassName, FindsByLinkText, FindsByName, FindsByCssSelector, FindsByTagName, FindsByXPath,
        Interactive {
    /**
     * Capabilities passed in at construction and returned unchanged; they are not read from any
     * underlying driver.
     */
    private final Capabilities capabilities;
    private final NavigationState navigationState;
    private final TargetLocator targetLocator;
    private final Options options;

    public UniversalDriver(Capabilities capabilities,
                           NavigationState navigationState,
                           TargetLocator targetLocator,
                           Options options) {
        this.capabilities = capabilities;
        this.navigationState = navigationState;
        this.targetLocator = targetLocator;
        this.options = options;
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    @Override
    public void get(String url) {
        // Routed through load so the URL-based driver choice applies; the Integer that load
        // returns is dropped.
        load(url);
    }

    /**
     * The navigation state chooses the driver from the URL, the same URL is then loaded on it, and
     * its result is returned as is.
     */
    public Integer load(String origUrl) {
        WebDriver driver = navigationState.switchToDriverByUrl(origUrl);
        return driver.load(origUrl);
    }

    public void get(String url, String browserName) {
        // Creates a driver for browserName if the state has none yet, so the following switch has
        // one to pick. The URL then goes to that driver's plain get, not to load.
        navigationState.createWebDriverIfNotExists(browserName);
        WebDriver driver = navigationState.switchToWebDriver(browserName);
        driver.get(url);
    }

    public void switchDriver(String driverName) {
        navigationState.switchDriver(driverName);
    }

    public void switchToPreviousDriver() {
        navigationState.switchToPreviousDriver();
    }

    public WebDriver getCurrentDriver() {
        return navigationState.getCurrentDriver();
    }

    @Override
    public String getCurrentUrl() {
        // getCurrentUrl, getTitle and the other read calls below use the current driver without
        // any URL or selector based switching.
        WebDriver driver = navigationState.getCurrentDriver();
        return driver.getCurrentUrl();
    }

    @Override
    public String getTitle() {
        WebDriver driver = navigationState.getCurrentDriver();
        return driver.getTitle();
    }

    @Override
    public List<org.openqa.selenium.WebElement> findElements(By by) {
        // The target driver is chosen from the By itself, and the same selector is then run on
        // that driver.
        WebDriver driver = navigationState.switchToDriverBySelector(by);
        return driver.findElements(by);
    }

    @Override
    public void perform(Collection<Sequence> actions) {
        // The current driver must also implement Interactive, otherwise the cast below throws
        // ClassCastException; the same holds for resetInputState.
        WebDriver driver = navigationState.getCurrentDriver();
        ((Interactive) driver).perform(actions);
    }

    @Override
    public void resetInputState() {
        WebDriver driver = navigationState.getCurrentDriver();
        ((Interactive) driver).resetInputState();
    }

    protected List<com.dorsadex.rpa.internal.api.element.WebElement> findAllElements(By by) {
        // Each element from findElements is cast to the internal WebElement type, so an element of
        // another class throws ClassCastException. No matches give an empty, unmodifiable list
        // from Stream.toList.
        return findElements(by).stream().map(e -> (com.dorsadex.rpa.internal.api.element.WebElement) e).toList();
    }

    @Override
    public com.dorsadex.rpa.internal.api.element.WebElement findElement(By by) {
        WebDriver driver = navigationState.switchToDriverBySelector(by);
        return driver.findElement(by);
    }

    @Override
    public Browser getBrowser() {
        // Browser and original driver name are read from the current underlying driver, not from
        // this wrapper's own capabilities.
        return navigationState.getCurrentDriver().getBrowser();
    }

    @Override
    public String getOriginalDriverName() {
        return navigationState.getCurrentDriver().getOriginalDriverName();
    }

    @Override
    public String getPageSource() {
        WebDriver driver = navigationState.getCurrentDriver();
        return driver.getPageSource();
    }

    @Override
    public void close() {
        WebDriver driver = navigationState.getCurrentDriver();
        driver.close();
    }

    @Override
    public void quit() {
        // quit is handed to the navigation state as a whole, whereas close only goes to the
        // current driver.
        navigationState.quit();
    }

    @Override
    public Set<String> getWindowHandles() {
        WebDriver driver = navigationState.getCurrentDriver();
        return driver.getWindowHandles();
    }

    @Override
    public Set<String> getWindowHandles(String workspaceId) {
        WebDriver driver = navigationState.getCurrentDriver();
        return driver.getWindowHandles(workspaceId);
    }

    @Override
    public String getWindowHandle() {
        WebDriver driver = navigationState.getCurrentDriver();
        return driver.getWindowHandle();
    }

    @Override
    public TargetLocator switchTo() {
        // Returns the single locator built at construction; it looks up the current driver on each
        // call rather than being bound to one.
        return targetLocator;
    }

    @Override
    public org.openqa.selenium.WebDriver.Navigation navigate() {
        WebDriver driver = navigationState.getCurrentDriver();
        return driver.navigate();
    }

    @Override
    public Options manage() {
        return options;
    }

    @Override
    public Keyboard getKeyboard() {
        // Keyboard and mouse come from the current driver, which must implement HasInputDevices or
        // the cast throws ClassCastException.
        WebDriver driver = navigationState.getCurrentDriver();
        return ((HasInputDevices) driver).getKeyboard();
    }

    @Override
    public Mouse getMouse() {
        WebDriver driver = navigationState.getCurrentDriver();
        return ((HasInputDevices) driver).getMouse();
    }

    @Override
    public Object executeScript(String s, Object... objects) {
        // The script's arguments decide the target driver. They are then passed through
        // ArgumentProcessor.excludeJavaScriptArgument, and only the returned array reaches the
        // script.
        WebDriver driver = navigationState.switchToDriverByScriptArgs(objects);
        Object[] newArgs = new ArgumentProcessor().excludeJavaScriptArgument(objects);
        return driver.executeScript(s, newArgs);
    }

    @Override
    public Object executeAsyncScript(String s, Object... objects) {
        WebDriver driver = navigationState.switchToDriverByScriptArgs(objects);
        // Unlike executeScript, the async variant forwards the original arguments without passing
        // them through ArgumentProcessor.
        return driver.executeAsyncScript(s, objects);
    }

    @Override
    public Object getAsyncScriptExecutionResult(long timeoutMs) {
        // Async results are always read from the desktop driver, whichever driver the script was
        // sent to.
        WebDriver driver = navigationState.switchToDesktopDriver();
        return driver.getAsyncScriptExecutionResult(timeoutMs);
    }

    @Override
    public <X> X getScreenshotAs(OutputType<X> outputType) {
        WebDriver driver = navigationState.getCurrentDriver();
        // Screenshots come from the current driver, which must implement TakesScreenshot.
        return ((TakesScreenshot) driver).getScreenshotAs(outputType);
    }

    public com.dorsadex.rpa.internal.api.element.WebElement findElementByClassName(String name) {
        // Same as findElement(By.className(name)), so the selector-based driver choice applies to
        // this and every typed finder below.
        return findElement(By.className(name));
    }

    public List<com.dorsadex.rpa.internal.api.element.WebElement> findElementsByClassName(String name) {
        return findAllElements(By.className(name));
    }

    public com.dorsadex.rpa.internal.api.element.WebElement findElementByCssSelector(String cssLocator) {
        return findElement(By.cssSelector(cssLocator));
    }

    public List<com.dorsadex.rpa.internal.api.element.WebElement> findElementsByCssSelector(String cssLocator) {
        return findAllElements(By.cssSelector(cssLocator));
    }

    public com.dorsadex.rpa.internal.api.element.WebElement findElementById(String id) {
        return findElement(By.id(id));
    }

    public List<com.dorsadex.rpa.internal.api.element.WebElement> findElementsById(String id) {
        return findAllElements(By.id(id));
    }

    public com.dorsadex.rpa.internal.api.element.WebElement findElementByLinkText(String text) {
        return findElement(By.linkText(text));
    }

    public List<com.dorsadex.rpa.internal.api.element.WebElement> findElementsByLinkText(String text) {
        return findAllElements(By.linkText(text));
    }

    public com.dorsadex.rpa.internal.api.element.WebElement findElementByPartialLinkText(String text) {
        return findElement(By.partialLinkText(text));
    }

    public List<com.dorsadex.rpa.internal.api.element.WebElement> findElementsByPartialLinkText(String text) {
        return findAllElements(By.partialLinkText(text));
    }

    public com.dorsadex.rpa.internal.api.element.WebElement findElementByName(String name) {
        return findElement(By.name(name));
    }

    public List<com.dorsadex.rpa.internal.api.element.WebElement> findElementsByName(String name) {
        return findAllElements(By.name(name));
    }

    public com.dorsadex.rpa.internal.api.element.WebElement findElementByTagName(String name) {
        return findElement(By.tagName(name));
    }

    public List<com.dorsadex.rpa.internal.api.element.WebElement> findElementsByTagName(String name) {
        return findAllElements(By.tagName(name));
    }

    public com.dorsadex.rpa.internal.api.element.WebElement findElementByXPath(String xpath) {
        return findElement(By.xpath(xpath));
    }

    public List<com.dorsadex.rpa.internal.api.element.WebElement> findElementsByXPath(String xpath) {
        return findAllElements(By.xpath(xpath));
    }
}
