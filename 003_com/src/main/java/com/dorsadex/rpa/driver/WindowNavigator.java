/*
 * Moves between the handles that getWindowHandles returns, copied into a list on every call so
 * their iteration order stands for window order. Previous and next stop at the ends instead of
 * wrapping around. openNewWindow finds the new window by comparing the handle sets from before and
 * after the script opens one.
 */
package com.dorsadex.rpa.driver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchWindowException;

/**
 * Moves a driver between its windows in the order of getWindowHandles(); each method returns the handle
 * it switched to.
 */
public class WindowNavigator {

    private final Driver driver;

    public WindowNavigator(Driver driver) {
        this.driver = driver;
    }

    public String switchToRootWindow() {
        List<String> handles = handles();
        // With no handles, get(0) throws IndexOutOfBoundsException.
        return switchTo(handles.get(0));
    }

    public String switchToLastWindow() {
        List<String> handles = handles();
        return switchTo(handles.get(handles.size() - 1));
    }

    public String switchToPrevWindow() {
        List<String> handles = handles();
        // When the current handle is not in the list, indexOf gives -1, and both previous and next
        // then go to the first window.
        int index = handles.indexOf(driver.getWindowHandle());
        return switchTo(handles.get(Math.max(index - 1, 0)));
    }

    public String switchToNextWindow() {
        List<String> handles = handles();
        int index = handles.indexOf(driver.getWindowHandle());
        // With three windows and the current one at index 2, min(3, 2) stays on the last window.
        return switchTo(handles.get(Math.min(index + 1, handles.size() - 1)));
    }

    public String openNewWindow() {
        Set<String> before = new HashSet<>(driver.getWindowHandles());
        driver.executeScript("window.open();");
        // Takes the first handle that was not there before; if none turns up,
        // NoSuchWindowException is thrown.
        for (String handle : handles()) {
            if (!before.contains(handle)) {
                return switchTo(handle);
            }
        }
        throw new NoSuchWindowException("No new window was opened");
    }

    public String openLinkInNewWindow(By by) {
        // Reads href before switching away, because the element belongs to the current window.
        String href = driver.findElement(by).getAttribute("href");
        String handle = openNewWindow();
        // Navigates the new window, which openNewWindow has already switched to.
        driver.get(href);
        return handle;
    }

    private List<String> handles() {
        return new ArrayList<>(driver.getWindowHandles());
    }

    private String switchTo(String handle) {
        driver.switchTo().window(handle);
        return handle;
    }
}
