package com.dorsadex.rpa.internal.api.element;

/**
 * An element returned by a driver of the internal API.
 */
public interface WebElement extends org.openqa.selenium.WebElement {
}
