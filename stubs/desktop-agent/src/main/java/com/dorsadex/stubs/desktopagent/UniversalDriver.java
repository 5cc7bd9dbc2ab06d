// Stand-in (stubs/desktop-agent) for the maker's desktop agent/driver in the Selenium-2.53 world; see the class comment.
package com.dorsadex.stubs.desktopagent;

import com.dorsadex.rpa.driver.Driver;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverInfo;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverTimeStatistic;
import com.zallero.crowdcontrol.webharvest.selenium.wrapper.RemoteDriverWrapper;

import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Keyboard;
import org.openqa.selenium.interactions.Mouse;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Stand-in for the maker's universal driver in the Selenium-2.53 world (type "universal"): every call goes to
 * the current driver. "chrome" is a {@link RemoteDriverWrapper} session at the configured remote end (e.g.
 * chromedriver on 127.0.0.1), made on first use; "desktop" is the {@link DesktopDriverView}. Firefox, Internet
 * Explorer and Edge can't be had here and are refused.
 */
public class UniversalDriver implements Driver {

    public static final String CHROME = "chrome";
    public static final String DESKTOP = "desktop";

    private final DriverInfo driverInfo = new DriverInfo("universal");
    private final Map<String, Driver> drivers = new HashMap<>();
    private final Deque<Driver> previous = new ArrayDeque<>();
    private final URL chromeUrl;
    private final DesiredCapabilities chromeCapabilities;
    private Driver current;
    private String innerHtml;

    public UniversalDriver(DesktopDriverView desktop, URL chromeUrl, DesiredCapabilities chromeCapabilities) {
        this.chromeUrl = chromeUrl;
        this.chromeCapabilities = chromeCapabilities;
        drivers.put(DESKTOP, desktop);
        current = desktop;
    }

    public Driver getCurrentDriver() {
        return current;
    }

    private Driver driver(String name) {
        String key = name == null ? null : name.toLowerCase();
        if (CHROME.equals(key)) {
            return drivers.computeIfAbsent(CHROME, k -> new RemoteDriverWrapper(chromeUrl, chromeCapabilities,
                    new DriverInfo(CHROME), new DriverTimeStatistic()));
        }
        if (DESKTOP.equals(key)) {
            return drivers.get(DESKTOP);
        }
        throw new UnsupportedOperationException("Driver '" + name + "' is not available here; only chrome and desktop are");
    }

    @Override
    public void get(String url, String browserName) {
        current = driver(browserName);
        current.get(url);
    }

    @Override
    public void switchDriver(String name) {
        Driver next = driver(name);
        previous.push(current);
        current = next;
    }

    @Override
    public void switchToPreviousDriver() {
        if (!previous.isEmpty()) {
            current = previous.pop();
        }
    }

    @Override
    public Integer load(String url) {
        return current.load(url);
    }

    @Override
    public void get(String url) {
        current.get(url);
    }

    @Override
    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    @Override
    public String getInnerHtml() {
        return innerHtml;
    }

    @Override
    public void setInnerHtml(String innerHtml) {
        this.innerHtml = innerHtml;
    }

    @Override
    public void quit() {
        drivers.values().forEach(Driver::quit);
        drivers.keySet().retainAll(Set.of(DESKTOP));
        current = drivers.get(DESKTOP);
        previous.clear();
    }

    @Override
    public String getSource() {
        return current.getSource();
    }

    @Override
    public String switchToRootWindow() {
        return current.switchToRootWindow();
    }

    @Override
    public String switchToLastWindow() {
        return current.switchToLastWindow();
    }

    @Override
    public String switchToPrevWindow() {
        return current.switchToPrevWindow();
    }

    @Override
    public String switchToNextWindow() {
        return current.switchToNextWindow();
    }

    @Override
    public String openNewWindow() {
        return current.openNewWindow();
    }

    @Override
    public String openLinkInNewWindow(By by) {
        return current.openLinkInNewWindow(by);
    }

    @Override
    public Driver.TargetLocator switchTo() {
        return current.switchTo();
    }

    @Override
    public String getCurrentUrl() {
        return current.getCurrentUrl();
    }

    @Override
    public String getTitle() {
        return current.getTitle();
    }

    @Override
    public List<WebElement> findElements(By by) {
        return current.findElements(by);
    }

    @Override
    public WebElement findElement(By by) {
        return current.findElement(by);
    }

    @Override
    public String getPageSource() {
        return current.getPageSource();
    }

    @Override
    public void close() {
        current.close();
    }

    @Override
    public Set<String> getWindowHandles() {
        return current.getWindowHandles();
    }

    @Override
    public String getWindowHandle() {
        return current.getWindowHandle();
    }

    @Override
    public Navigation navigate() {
        return current.navigate();
    }

    @Override
    public Options manage() {
        return current.manage();
    }

    @Override
    public Object executeScript(String script, Object... args) {
        return current.executeScript(script, args);
    }

    @Override
    public Object executeAsyncScript(String script, Object... args) {
        return current.executeAsyncScript(script, args);
    }

    @Override
    public <X> X getScreenshotAs(OutputType<X> target) {
        return current.getScreenshotAs(target);
    }

    @Override
    public Keyboard getKeyboard() {
        return current.getKeyboard();
    }

    @Override
    public Mouse getMouse() {
        return current.getMouse();
    }
}
