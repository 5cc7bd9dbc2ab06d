/*
 * Wraps a Selenium element so that it can be passed wherever a WebElement, an element wrapper or a
 * locatable element is expected. Every call is forwarded to the held element, and nothing is
 * added. Equality and hash code also come from the wrapped element, so two wrappers around one
 * element compare equal.
 */
package com.dorsadex.rpa.helpers;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.internal.Coordinates;
import org.openqa.selenium.internal.Locatable;
import org.openqa.selenium.internal.WrapsElement;

/**
 * A page element as the RPA scripts see it; every call goes to the wrapped Selenium element.
 */
public class UiElement implements WebElement, WrapsElement, Locatable {

    /**
     * Set once and never replaced; every method reads it directly.
     */
    private final WebElement element;

    /**
     * There is no null check here, so a null element is only noticed when a forwarded call runs.
     */
    public UiElement(WebElement element) {
        this.element = element;
    }

    @Override
    public WebElement getWrappedElement() {
        return element;
    }

    @Override
    public Coordinates getCoordinates() {
        // Casts the wrapped element, so a wrapped element that is not Locatable makes this throw
        // ClassCastException.
        return ((Locatable) element).getCoordinates();
    }

    @Override
    public void click() {
        element.click();
    }

    @Override
    public void submit() {
        element.submit();
    }

    @Override
    public void sendKeys(CharSequence... keysToSend) {
        element.sendKeys(keysToSend);
    }

    @Override
    public void clear() {
        element.clear();
    }

    @Override
    public String getTagName() {
        return element.getTagName();
    }

    @Override
    public String getAttribute(String name) {
        return element.getAttribute(name);
    }

    @Override
    public boolean isSelected() {
        return element.isSelected();
    }

    @Override
    public boolean isEnabled() {
        return element.isEnabled();
    }

    @Override
    public String getText() {
        return element.getText();
    }

    @Override
    public List<WebElement> findElements(By by) {
        return element.findElements(by);
    }

    @Override
    public WebElement findElement(By by) {
        return element.findElement(by);
    }

    @Override
    public boolean isDisplayed() {
        return element.isDisplayed();
    }

    @Override
    public Point getLocation() {
        return element.getLocation();
    }

    @Override
    public Dimension getSize() {
        return element.getSize();
    }

    @Override
    public Rectangle getRect() {
        return element.getRect();
    }

    @Override
    public String getCssValue(String propertyName) {
        return element.getCssValue(propertyName);
    }

    @Override
    public <X> X getScreenshotAs(OutputType<X> target) throws WebDriverException {
        return element.getScreenshotAs(target);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any wrapper on the other side is unwrapped first, so UiElement(e).equals(UiElement(e))
        // is true, and the comparison itself is done by the wrapped element's equals.
        if (o instanceof WrapsElement) return element.equals(((WrapsElement) o).getWrappedElement());
        return element.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals, which also decides through the wrapped element, so equal wrappers hash
        // alike.
        return element.hashCode();
    }

    @Override
    public String toString() {
        // String.valueOf prints "null" and does not throw when the wrapper holds no element.
        return String.valueOf(element);
    }
}
