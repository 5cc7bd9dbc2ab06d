/*
 * Implements TargetLocator for the universal driver. Frame, default-content, active-element and
 * alert calls go to the current driver's own locator, fetched anew each time. Window switching
 * first lets the NavigationState choose a driver by the window name or handle. Results are cast to
 * the internal WebDriver and WebElement types, so an underlying locator returning other types
 * throws ClassCastException.
 */
package com.dorsadex.rpa.internal.universal.driver;

import com.dorsadex.rpa.internal.api.driver.WebDriver;
import com.dorsadex.rpa.internal.universal.state.NavigationState;

import org.openqa.selenium.Alert;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.WindowType;

public class UniversalTargetLocator implements WebDriver.TargetLocator {

    private final NavigationState navigationState;

    public UniversalTargetLocator(NavigationState navigationState) {
        this.navigationState = navigationState;
    }

    @Override
    public WebDriver frame(int index) {
        return (WebDriver) currentLocator().frame(index);
    }

    @Override
    public WebDriver frame(String nameOrId) {
        return (WebDriver) currentLocator().frame(nameOrId);
    }

    @Override
    public WebDriver frame(WebElement frameElement) {
        return (WebDriver) currentLocator().frame(frameElement);
    }

    @Override
    public WebDriver parentFrame() {
        return (WebDriver) currentLocator().parentFrame();
    }

    @Override
    public WebDriver window(String nameOrHandle, Long timeout) {
        // The navigation state picks the driver from the window name or handle before the switch.
        // The same name and timeout then go to that driver's locator.
        WebDriver driver = navigationState.switchToDriverByWindow(nameOrHandle);
        return (WebDriver) driver.switchTo().window(nameOrHandle, timeout);
    }

    @Override
    public WebDriver window(String nameOrHandle) {
        // A null timeout is passed through to the two-argument window call on the chosen driver.
        return window(nameOrHandle, null);
    }

    @Override
    public WebDriver newWindow(WindowType typeHint) {
        // A new window always opens on the current driver, with no window-based driver choice.
        WebDriver driver = navigationState.getCurrentDriver();
        return (WebDriver) driver.switchTo().newWindow(typeHint);
    }

    @Override
    public WebDriver defaultContent() {
        return (WebDriver) currentLocator().defaultContent();
    }

    @Override
    public com.dorsadex.rpa.internal.api.element.WebElement activeElement() {
        return (com.dorsadex.rpa.internal.api.element.WebElement) currentLocator().activeElement();
    }

    @Override
    public Alert alert() {
        return currentLocator().alert();
    }

    private WebDriver.TargetLocator currentLocator() {
        WebDriver driver = navigationState.getCurrentDriver();
        return driver.switchTo();
    }
}
